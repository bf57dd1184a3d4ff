package com.ixtazo.plugins.localnotifications;

public final class R {
    private R() {
    }
}
