/*
 * Holds one global switch for ad and analytics debug logging.
 */
package net.lanrabex.game.ballbattle.ads;

public class AdConfig {

    public static boolean debugEnabled = false;
}
