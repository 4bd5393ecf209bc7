/*
 * Stand-in for the multi-dex support library (not part of this app): its Application, a plain
 * one on SDK 21 and later.
 */
package android.support.b;

import android.app.Application;

public class b_2 extends Application {
}
