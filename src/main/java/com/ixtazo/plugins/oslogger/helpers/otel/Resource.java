package com.ixtazo.plugins.oslogger.helpers.otel;

import java.util.List;

/** The OTLP resource that sends the logs: its attributes. */
public class Resource {
    private final List<Attribute> attributes;
    private final int droppedAttributesCount;

    public Resource(List<Attribute> attributes, int droppedAttributesCount) {
        this.attributes = attributes;
        this.droppedAttributesCount = droppedAttributesCount;
    }
}
