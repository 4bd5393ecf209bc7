package f.a.g;

import android.util.Log;

import f.x;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * The platform on Android: logs go to the Android log, level 5 as a warning. ALPN goes through the
 * SSL socket's own methods, where its class has them.
 */
class a_2 extends e_2 {

  /** Returns the Android platform on a Dalvik or ART runtime, else null. */
  static e_2 a() {
    String vm = System.getProperty("java.vm.name");
    return vm != null && vm.startsWith("Dalvik") ? new a_2() : null;
  }

  @Override
  public void a(SSLSocket sslSocket, String hostname, List<x> protocols) {
    Method setAlpnProtocols = method(sslSocket, "setAlpnProtocols", byte[].class);
    if (setAlpnProtocols != null) invoke(setAlpnProtocols, sslSocket, (Object) b(protocols));
  }

  @Override
  public String a(SSLSocket socket) {
    Method getAlpnSelectedProtocol = method(socket, "getAlpnSelectedProtocol");
    byte[] selected = getAlpnSelectedProtocol != null ? (byte[]) invoke(getAlpnSelectedProtocol, socket) : null;
    return selected != null ? new String(selected, StandardCharsets.UTF_8) : null;
  }

  /** The socket's public method with that name and parameters, or null where its class has none. */
  private static Method method(SSLSocket socket, String name, Class<?>... parameterTypes) {
    try {
      return socket.getClass().getMethod(name, parameterTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  @Override
  public void a(int level, String message, Throwable t) {
    int priority = level == 5 ? Log.WARN : Log.DEBUG;
    if (t != null) message = message + '\n' + Log.getStackTraceString(t);
    Log.println(priority, "OkHttp", message);
  }
}
