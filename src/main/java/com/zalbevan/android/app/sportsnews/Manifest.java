/*
 * Holds the C2D_MESSAGE permission name, prefixed with the application ID.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalbevan.android.app.nba.wizardsnews.permission.C2D_MESSAGE";
    }
}
