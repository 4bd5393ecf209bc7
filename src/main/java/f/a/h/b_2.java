package f.a.h;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Cleans the certificate chain a server sent: keeps only the certificates that lead from the
 * server's own certificate to a trusted root, in that order.
 */
public abstract class b_2 {

  public abstract List<Certificate> a(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
