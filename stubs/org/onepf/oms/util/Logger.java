/*
 * Stand-in for OpenIAB's log switch (the library is served by no registry here).
 */
package org.onepf.oms.util;

public class Logger {
    private static boolean loggable;

    public static void setLoggable(boolean enabled) {
        loggable = enabled;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
