package com.priroza.android.darts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
