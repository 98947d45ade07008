package com.alsadex.orthotec;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
