package f.a.g;

import f.x;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * The platform on a JDK 8 with the Jetty ALPN provider on its boot class path. Before the
 * handshake it puts a client provider for the socket, which the handshake asks for the protocols
 * and tells of the one the server selected.
 */
class c_2 extends e_2 {

  private final Method put;
  private final Method get;
  private final Method remove;
  private final Class<?> clientProvider;

  private c_2(Method put, Method get, Method remove, Class<?> clientProvider) {
    this.put = put;
    this.get = get;
    this.remove = remove;
    this.clientProvider = clientProvider;
  }

  /** Returns this platform where the boot class path holds the ALPN provider, else null. */
  static e_2 a() {
    try {
      Class<?> alpn = Class.forName("org.eclipse.jetty.alpn.ALPN", true, null);
      Class<?> provider = Class.forName("org.eclipse.jetty.alpn.ALPN$Provider", true, null);
      Class<?> clientProvider = Class.forName("org.eclipse.jetty.alpn.ALPN$ClientProvider", true, null);
      return new c_2(alpn.getMethod("put", SSLSocket.class, provider), alpn.getMethod("get", SSLSocket.class),
          alpn.getMethod("remove", SSLSocket.class), clientProvider);
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      return null;
    }
  }

  @Override
  public void a(SSLSocket sslSocket, String hostname, List<x> protocols) {
    Object provider = Proxy.newProxyInstance(null, new Class<?>[] {clientProvider}, new AlpnProvider(a(protocols)));
    invoke(put, null, sslSocket, provider);
  }

  @Override
  public void b(SSLSocket sslSocket) {
    invoke(remove, null, sslSocket);
  }

  @Override
  public String a(SSLSocket socket) {
    Object provider = invoke(get, null, socket);
    return provider != null ? ((AlpnProvider) Proxy.getInvocationHandler(provider)).selected : null;
  }

  /**
   * The client provider: it gives the protocol names, and keeps the server's selection; where the
   * server has no ALPN (unsupported), none.
   */
  private static class AlpnProvider implements InvocationHandler {
    private final List<String> protocols;
    private String selected;

    AlpnProvider(List<String> protocols) {
      this.protocols = protocols;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      if (method.getName().equals("protocols")) return protocols;
      if (method.getName().equals("selected")) selected = (String) args[0];
      return null;
    }
  }
}
