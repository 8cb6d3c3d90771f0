package com.js87311111.yyl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
