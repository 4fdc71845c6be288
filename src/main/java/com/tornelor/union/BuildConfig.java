package com.tornelor.union;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
