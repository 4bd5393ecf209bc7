/*
 * Stand-in for the IPL client (a reporting client, not part of this app): its on/off switch. It is
 * on unless a test's own call turns it off.
 */
package com.ipl.iplclient.core;

public class ClientState {

    private static boolean sEnabled = true;

    public static boolean isEnabled() {
        return sEnabled;
    }

    /** For tests only. */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
