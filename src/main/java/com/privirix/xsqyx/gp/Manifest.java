/*
 * Holds the JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.privirix.xsqyx.gp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.privirix.xsqyx.gp.permission.JPUSH_MESSAGE";
    }
}
