package com.ixtazo.plugins.oslogger.helpers.otel;

/** An OTLP attribute value: a string or an integer. */
public class Value {
    private final String stringValue;
    private final Integer intValue;

    public Value(String stringValue) {
        this.stringValue = stringValue;
        this.intValue = null;
    }

    public Value(int intValue) {
        this.stringValue = null;
        this.intValue = intValue;
    }
}
