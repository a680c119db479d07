package com.solnonix.qzsport;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
