/*
 * Cleans a server's certificate chain by walking it from the first certificate. At each step it
 * asks the trust root index for a root that signed the current certificate. Failing that, it takes
 * the sent certificate whose subject equals the current issuer and whose key verifies the current
 * signature. The result runs from the leaf to the root, so sent certificates that are out of order
 * are reordered and unused ones are dropped.
 */
package f.a.h;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A chain cleaner over a trust root index: from the server's certificate it follows the
 * signatures through the sent certificates until one is signed by a trusted root.
 */
public final class a_2 extends b_2 {

  /** More intermediates than this are not followed. */
  private static final int MAX_SIGNERS = 9;

  private final e_2 trustRootIndex;

  public a_2(e_2 trustRootIndex) {
    this.trustRootIndex = trustRootIndex;
  }

  @Override
  public List<Certificate> a(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    Deque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> result = new ArrayList<>();
    // The first sent certificate is taken as the server's own, and an empty chain gives nothing to
    // start from.
    if (queue.isEmpty()) throw new SSLPeerUnverifiedException("empty chain for " + hostname);
    result.add(queue.removeFirst());

    for (int signers = 0; signers < MAX_SIGNERS; signers++) {
      X509Certificate current = (X509Certificate) result.get(result.size() - 1);
      X509Certificate root = trustRootIndex.a(current);
      if (root != null) {
        // A trusted self-signed leaf equals its own root, so it is not added twice.
        if (!current.equals(root)) result.add(root);
        return result;
      }
      X509Certificate signer = null;
      for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
        X509Certificate candidate = (X509Certificate) i.next();
        if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())
            && e_2.a(current, candidate.getPublicKey())) {
          // Removing the signer from the queue stops any certificate being used twice, so signers
          // that sign each other cannot loop.
          i.remove();
          signer = candidate;
          break;
        }
      }
      if (signer == null) {
        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + current);
      }
      result.add(signer);
    }
    // Reached after nine signers have been added without meeting a trusted root; the last one
    // added is never checked against the index.
    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }
}
