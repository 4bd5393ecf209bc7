package f.a.g;

import f.w;
import f.x;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okio.Buffer;

public class e_2 {
  /**
   * Resolved once when the class loads, so every call to b() returns the same platform instance.
   */
  private static final e_2 PLATFORM = findPlatform();

  public static e_2 b() {
    return PLATFORM;
  }

  public void a(SSLSocket sslSocket, String hostname, List<x> protocols) {
  }

  public void b(SSLSocket sslSocket) {
  }

  public void a(Socket socket, InetSocketAddress address,
      int connectTimeout) throws IOException {
    socket.connect(address, connectTimeout);
  }

  /** Returns the negotiated protocol, or null if no protocol was negotiated. */
  public String a(SSLSocket socket) {
    return null;
  }

  public void a(int level, String message, Throwable t) {
    // Only level 5 logs as WARNING; any other value logs as INFO.
    Level logLevel = level == 5
        ? Level.WARNING
        : Level.INFO;
    logger.log(logLevel, message, t);
  }

  /** Returns the first available platform implementation, or this default one. */
  private static e_2 findPlatform() {
    // The order matters: the first non-null result wins, so a_2 is preferred over b_2, and b_2
    // over c_2. This class is the fallback.
    e_2 platform = a_2.a();
    if (platform != null) return platform;

    platform = b_2.a();
    if (platform != null) return platform;

    platform = c_2.a();
    if (platform != null) return platform;

    return new e_2();
  }

  /**
   * Both a(int, String, Throwable) and the FINE check in a(String) use this logger, so its level
   * decides whether call-site traces are captured.
   */
  private static final Logger logger = Logger.getLogger(w.class.getName());

  public boolean b(String hostname) {
    return true;
  }

  public Object a(String message) {
    // A Throwable is built only when FINE is enabled. Otherwise null is returned, and a(String,
    // Object) then appends the hint about enabling FINE.
    return logger.isLoggable(Level.FINE) ? new Throwable(message) : null;
  }

  public void a(String message, Object stackTrace) {
    if (stackTrace == null) {
      message += " To see where this was allocated, set the OkHttpClient logger level to FINE: "
          + "Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
    }
    // stackTrace must be null or a Throwable, because any other object fails this cast.
    a(5, message, (Throwable) stackTrace);
  }

  public static List<String> a(List<x> protocols) {
    List<String> result = new ArrayList<>(protocols.size());
    // An empty list gives an empty result, and the input order is kept.
    for (int i = 0, size = protocols.size(); i < size; i++) {
      x protocol = protocols.get(i);
      if (protocol == x.HTTP_1_0) continue; // HTTP/1.0 is not advertised.
      result.add(protocol.toString());
    }
    return result;
  }

  /**
   * Returns the protocols, except HTTP/1.0, each written as a one-byte
   * length followed by its name.
   */
  static byte[] b(List<x> protocols) {
    Buffer buffer = new Buffer();
    for (int i = 0, size = protocols.size(); i < size; i++) {
      x protocol = protocols.get(i);
      if (protocol == x.HTTP_1_0) continue; // HTTP/1.0 is not advertised.
      // The length prefix is a single byte. For example, a 5-character name is written as the byte
      // 5 followed by its 5 characters.
      buffer.writeByte(protocol.toString().length());
      buffer.writeUtf8(protocol.toString());
    }
    // Reading drains the buffer, so the array holds everything written above.
    return buffer.readByteArray();
  }

  public f.a.h.b_2 a(X509TrustManager trustManager) {
    return new f.a.h.a_2(f.a.h.e_2.a(trustManager));
  }

  /** Calls a method that a platform found by reflection; it is there, so a failure is a fault. */
  static Object invoke(Method method, Object target, Object... args) {
    try {
      return method.invoke(target, args);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
