package com.melvovio.CNGOF3560;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
