package com.seldenix.mpfpt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
