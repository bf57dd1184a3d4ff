package com.ixtazo.plugins.oslogger.helpers.otel;

import java.util.List;

/** The OTLP log records of one instrumentation scope. */
public class ScopeLog {
    private final InstrumentationScope scope;
    private final List<LogRecord> logRecords;

    public ScopeLog(InstrumentationScope scope, List<LogRecord> logRecords) {
        this.scope = scope;
        this.logRecords = logRecords;
    }
}
