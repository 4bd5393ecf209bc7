/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: runs the SDK's tasks.
 */
package com.chartboost.sdk;

public class j {

    public static void b(Runnable task) {
        task.run();
    }
}
