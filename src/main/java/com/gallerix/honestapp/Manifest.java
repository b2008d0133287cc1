/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.gallerix.honestapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallerix.honestapp.permission.C2D_MESSAGE";
    }
}
