package com.valviria.msjdemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
