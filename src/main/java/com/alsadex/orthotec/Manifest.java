/*
 * Holds the C2D_MESSAGE permission name string as a compile-time constant.
 */
package com.alsadex.orthotec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alsadex.orthotec.permission.C2D_MESSAGE";
    }
}
