package com.ixtazo.plugins.oslogger.helpers.otel;

import java.util.List;

/** An OTLP/JSON logs payload, as Gson writes it. */
public class Payload {
    private final List<ResourceLog> resourceLogs;

    public Payload(List<ResourceLog> resourceLogs) {
        this.resourceLogs = resourceLogs;
    }
}
