package f.a.g;

import android.util.Log;

/**
 * The platform on Android: logs go to the Android log, level 5 as a warning.
 */
class a_2 extends e_2 {

  /** Returns the Android platform on a Dalvik or ART runtime, else null. */
  static e_2 a() {
    String vm = System.getProperty("java.vm.name");
    return vm != null && vm.startsWith("Dalvik") ? new a_2() : null;
  }

  @Override
  public void a(int level, String message, Throwable t) {
    int priority = level == 5 ? Log.WARN : Log.DEBUG;
    if (t != null) message = message + '\n' + Log.getStackTraceString(t);
    Log.println(priority, "OkHttp", message);
  }
}
