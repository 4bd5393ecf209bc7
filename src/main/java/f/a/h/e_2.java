package f.a.h;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * The trusted root certificates, indexed by subject.
 */
public final class e_2 {

  private final Map<X500Principal, List<X509Certificate>> bySubject = new HashMap<>();

  private e_2(X509Certificate[] roots) {
    for (X509Certificate root : roots) {
      bySubject.computeIfAbsent(root.getSubjectX500Principal(), k -> new ArrayList<>()).add(root);
    }
  }

  /** Indexes the issuers the trust manager accepts. */
  public static e_2 a(X509TrustManager trustManager) {
    return new e_2(trustManager.getAcceptedIssuers());
  }

  /** Returns the trusted root that signed cert, or null if none did. */
  X509Certificate a(X509Certificate cert) {
    List<X509Certificate> candidates = bySubject.get(cert.getIssuerX500Principal());
    if (candidates == null) return null;
    for (X509Certificate root : candidates) {
      if (a(cert, root.getPublicKey())) return root;
    }
    return null;
  }

  static boolean a(X509Certificate cert, PublicKey key) {
    try {
      cert.verify(key);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
