/*
 * Holds the package-scoped permission name strings as constants inside a nested permission class.
 */
package com.melvovio.CNGOF3560;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvovio.CNGOF3560.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.melvovio.CNGOF3560.permission.MAPS_RECEIVE";
    }
}
