package com.belrero.gzgst;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
