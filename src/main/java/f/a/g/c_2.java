package f.a.g;

import java.lang.reflect.Method;

import javax.net.ssl.SSLSocket;

/**
 * The platform on a JDK 8 with the Jetty ALPN provider on its boot class path.
 */
class c_2 extends e_2 {

  private final Method remove;

  private c_2(Method remove) {
    this.remove = remove;
  }

  /** Returns this platform where the boot class path holds the ALPN provider, else null. */
  static e_2 a() {
    try {
      Class<?> alpn = Class.forName("org.eclipse.jetty.alpn.ALPN", true, null);
      return new c_2(alpn.getMethod("remove", SSLSocket.class));
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      return null;
    }
  }

  @Override
  public void b(SSLSocket sslSocket) {
    try {
      remove.invoke(null, sslSocket);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
