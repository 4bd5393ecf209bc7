/*
 * Stand-in for the multi-dex support library (not part of this app): it installs the app's
 * secondary dex files, which Android does itself from SDK 21 on, so there is nothing to do here.
 */
package android.support.b;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
