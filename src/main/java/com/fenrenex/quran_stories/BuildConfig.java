package com.fenrenex.quran_stories;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
