/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.solnozo.whatsart;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.solnozo.whatsart.permission.C2D_MESSAGE";
    }
}
