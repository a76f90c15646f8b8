package com.tornevel.zgxsd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
