package com.zalbevan.android.app.sportsnews;

/**
 * Log switches: debug output only in debug builds, info and errors always.
 */
public final class Config {
    private Config() {
        // Hide constructor
    }

    /**
     * Follows the build type, so release builds write no debug output.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean INFO = true;
    public static final boolean ERROR = true;
}
