/*
 * Exposes the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.quadanor.sdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.quadanor.sdk.permission.C2D_MESSAGE";
    }
}
