/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.fenrenex.lib.splash;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenrenex.quran_stories.permission.C2D_MESSAGE";
    }
}
