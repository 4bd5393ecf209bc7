package f;

/**
 * The protocols an HTTP connection can speak; toString gives each one's ALPN name.
 */
public enum x {
  HTTP_1_0("http/1.0"),
  HTTP_1_1("http/1.1"),
  HTTP_2("h2");

  private final String protocol;

  x(String protocol) {
    this.protocol = protocol;
  }

  @Override
  public String toString() {
    return protocol;
  }
}
