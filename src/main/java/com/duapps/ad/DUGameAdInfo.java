/*
 * Holds the placement id strings of the game's ad scenes as plain mutable fields with no checks;
 * each getter returns its field as stored, which is null until the field is set.
 */
package com.duapps.ad;

/**
 * The placement ids (PIDs) of the game's ad scenes, as the app's strings give them.
 */
public class DUGameAdInfo {

    private String mVideoPID;
    private String mStartGamePID;
    private String mExitGamePID;
    private String mSplashPID;
    private String mEndGamePID;
    /**
     * Ids are kept exactly as given, so a null or empty string passes through unchanged to
     * whatever reads it.
     */
    private String mOfferwallPID;

    public String getmVideoPID() {
        return mVideoPID;
    }

    public void setmVideoPID(String videoPID) {
        mVideoPID = videoPID;
    }

    public String getmStartGamePID() {
        return mStartGamePID;
    }

    public void setmStartGamePID(String startGamePID) {
        mStartGamePID = startGamePID;
    }

    public String getmExitGamePID() {
        return mExitGamePID;
    }

    public void setmExitGamePID(String exitGamePID) {
        mExitGamePID = exitGamePID;
    }

    public String getmSplashPID() {
        return mSplashPID;
    }

    public String getmEndGamePID() {
        return mEndGamePID;
    }

    public String getmOfferwallPID() {
        return mOfferwallPID;
    }
}
