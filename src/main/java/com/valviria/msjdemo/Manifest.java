/*
 * Holds the C2D_MESSAGE permission name as a string constant whose value is prefixed with this
 * package's name.
 */
package com.valviria.msjdemo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valviria.msjdemo.permission.C2D_MESSAGE";
    }
}
