package com.ixtazo.plugins.oslogger.helpers.otel;

/** The OTLP instrumentation scope: the logger that wrote the records. */
public class InstrumentationScope {
    private final String name;
    private final String version;

    public InstrumentationScope(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
