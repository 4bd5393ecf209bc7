package f.a.g;

import f.x;

import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * The platform on a JDK whose SSLSocket negotiates ALPN itself (Java 9 and later).
 */
class b_2 extends e_2 {

  /** Returns this platform where SSLParameters can carry application protocols, else null. */
  static e_2 a() {
    try {
      SSLParameters.class.getMethod("setApplicationProtocols", String[].class);
      return new b_2();
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  @Override
  public void a(SSLSocket sslSocket, String hostname, List<x> protocols) {
    SSLParameters parameters = sslSocket.getSSLParameters();
    parameters.setApplicationProtocols(a(protocols).toArray(new String[0]));
    sslSocket.setSSLParameters(parameters);
  }

  @Override
  public String a(SSLSocket socket) {
    String protocol = socket.getApplicationProtocol();
    return protocol == null || protocol.isEmpty() ? null : protocol;
  }
}
