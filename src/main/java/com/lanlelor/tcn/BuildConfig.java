package com.lanlelor.tcn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
