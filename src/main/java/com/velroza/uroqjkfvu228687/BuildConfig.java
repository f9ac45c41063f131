package com.velroza.uroqjkfvu228687;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
