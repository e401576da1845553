package com.sybevex.starkitchensink;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
