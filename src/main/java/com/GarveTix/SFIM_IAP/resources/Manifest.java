/*
 * Holds the C2D_MESSAGE permission name as a nested-class string constant.
 */
package com.GarveTix.SFIM_IAP.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.GarveTix.SFIM_IAP.permission.C2D_MESSAGE";
    }
}
