package com.ixtazo.plugins.oslogger.helpers.otel;

/**
 * An OTLP log record. The output puts the records that it is handed, as JSON, in the payload's
 * logRecords, so this type holds none itself.
 */
public class LogRecord {
}
