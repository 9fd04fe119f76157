package com.dalralor.mcsd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
