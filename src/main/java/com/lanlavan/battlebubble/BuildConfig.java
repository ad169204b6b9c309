package com.lanlavan.battlebubble;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
