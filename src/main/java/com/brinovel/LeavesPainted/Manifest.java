/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package com.brinovel.LeavesPainted;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE="com.brinovel.LeavesPainted.permission.MIPUSH_RECEIVE";
    }
}
