package com.talrenex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
