/*
 * Pairs one key with its value; since there are no getters, the fields are read by reflection, as
 * Gson does.
 */
package com.ixtazo.plugins.oslogger.helpers.otel;

/** An OTLP key-value attribute. */
public class Attribute {
    private final String key;
    private final Value value;

    public Attribute(String key, Value value) {
        this.key = key;
        this.value = value;
    }
}
