/*
 * Stand-in for the attribution SDK (an attribution service, not part of this app): its entry
 * point. It keeps what it is given: the key and listener, the application, the user id and the
 * debug switch.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class i {

    private static final i INSTANCE = new i();

    String devKey;
    g listener;
    Application application;
    String customerUserId;
    boolean debug;

    public static i c() {
        return INSTANCE;
    }

    public void a(String key, g conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
    }

    public void a(Application app) {
        application = app;
    }

    public void a(String userId) {
        customerUserId = userId;
    }

    public void a(boolean isDebug) {
        debug = isDebug;
    }
}
