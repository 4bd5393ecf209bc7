/*
 * Stand-in for the IPL client (a reporting client, not part of this app): its report levels.
 */
package com.ipl.iplclient.levels;

public class IplReportLevels {

    public enum Level {
        LEVEL_1,
        LEVEL_2
    }
}
