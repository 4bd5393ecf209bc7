package app.codec;

import java.io.UnsupportedEncodingException;

/**
 * Operations on byte
 *
 */
public class ByteStringUtils {

    /**
     * Returns the given exception as a subclass of {@link IllegalStateException}.
     *
     * @param csName The name of the Charset.
     * @param e      The exception to wrap.
     * @return An {@link IllegalStateException}.
     */
    private static IllegalStateException unsupportedEncoding(final String csName, final UnsupportedEncodingException e) {
        // Turns the checked exception into an unchecked one. The message keeps the charset name
        // and the cause's text, but the cause is not attached.
        return new IllegalStateException(csName + ": " + e);
    }

    /**
     * Constructs a new {@code String} by decoding the specified array of bytes using the given charset.
     *
     * @param bytes   The bytes to be decoded into characters, may be {@code null}.
     * @param charset The name of a supported {@link java.nio.charset.Charset charset}.
     * @return A new {@code String} decoded from the specified array of bytes using the given charset, or {@code null} if the input byte
     * array was {@code null}.
     */
    public static String newString(final byte[] bytes, final String charset) {
            try {
                // Null bytes return null before the charset is looked up, so an unknown name then
                // throws nothing.
                return bytes == null ? null : new String(bytes, charset);
            } catch (final UnsupportedEncodingException e) {
                throw unsupportedEncoding(charset, e);
            }

    }

    /**
     * Constructs a new String by decoding the specified array of bytes using the UTF-8 charset.
     *
     * @param bytes The bytes to decode.
     * @return A new String decoded from the bytes using the UTF-8 charset.
     */
    public static String newStringUtf8(final byte[] bytes) {
        // Every Java platform must support UTF-8, so the exception path is not reached here.
        return newString(bytes, "UTF-8");
    }

}
