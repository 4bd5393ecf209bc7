/*
 * Tests the Base64 codec across padding lengths, line splitting with a separator after every line,
 * large input compared with the JDK's MIME encoder, the encoded length estimate, detection of
 * encodable bytes, and null, empty or undecodable input.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void roundTripsEveryPaddingLength() {
        Base64 codec = new Base64();
        // Inputs of 1, 2 and 3 bytes leave two, one and no padding characters. The last case has
        // non-ASCII text, so its UTF-8 bytes are what gets encoded.
        String[][] cases = {{"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"},
                {"h\u00e9llo w\u00f6rld", "aMOpbGxvIHfDtnJsZA=="}};
        for (String[] c : cases) {
            byte[] encoded = codec.encode(utf8(c[0]));
            assertEquals(c[1], ByteStringUtils.newStringUtf8(encoded));
            assertEquals(c[0], ByteStringUtils.newStringUtf8(codec.decode(encoded)));
        }
    }

    @Test
    public void splitsLinesAndDecodesAcrossSeparators() {
        // Ten bytes need four three-byte units, which is 16 characters. A line size of 8 splits
        // them into two lines, each followed by a newline.
        Base64 codec = new Base64(8, new byte[] {'\n'});
        byte[] data = utf8("0123456789");
        byte[] encoded = codec.encode(data);
        assertEquals("MDEyMzQ1\nNjc4OQ==\n", ByteStringUtils.newStringUtf8(encoded));
        // The length estimate counts the separators too: 16 characters plus two newlines gives 18.
        assertEquals(encoded.length, codec.getEncodedLength(data));
        assertArrayEquals(data, codec.decode(encoded));

        // A last line shorter than the line size still gets its separator.
        assertEquals("MDEyMzQ1\nNjc=\n", ByteStringUtils.newStringUtf8(codec.encode(utf8("01234567"))));
        // Line sizes are rounded down to whole units, 10 to 8.
        assertEquals("MDEyMzQ1\r\nNjc=\r\n", ByteStringUtils.newStringUtf8(new Base64(10).encode(utf8("01234567"))));
    }

    @Test
    public void largeInputGrowsTheBuffer() {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // i * 31 cast to byte fills the array with varied bytes instead of zeros, so the
            // output is not one repeated character.
            data[i] = (byte) (i * 31);
        }
        Base64 codec = new Base64(76);
        byte[] encoded = codec.encode(data);
        assertEquals(codec.getEncodedLength(data), encoded.length);
        assertArrayEquals(data, codec.decode(encoded));
        // The JDK MIME encoder also writes 76-character lines joined by CRLF but puts nothing
        // after the last line, hence the appended CRLF.
        assertEquals(java.util.Base64.getMimeEncoder().encodeToString(data) + "\r\n",
                ByteStringUtils.newStringUtf8(encoded));
    }

    @Test
    public void encodedLengthWithoutLines() {
        Base64 codec = new Base64();
        assertEquals(0, codec.getEncodedLength(new byte[0]));
        // One byte still takes a whole four-character unit with padding, while four bytes spill
        // into a second unit.
        assertEquals(4, codec.getEncodedLength(new byte[1]));
        assertEquals(4, codec.getEncodedLength(new byte[3]));
        assertEquals(8, codec.getEncodedLength(new byte[4]));
    }

    @Test
    public void containsEncodedData() {
        Base64 codec = new Base64();
        // A single alphabet or padding byte is enough, such as the '=' or the 'a'. Spaces, line
        // breaks and punctuation alone do not count.
        assertTrue(codec.containsEncodedData(utf8("  =")));
        assertTrue(codec.containsEncodedData(utf8("!!a")));
        assertFalse(codec.containsEncodedData(utf8("!@#$ \r\n")));
        assertFalse(codec.containsEncodedData(new byte[0]));
        assertFalse(codec.containsEncodedData(null));
    }

    @Test
    public void nullAndEmptyInputComeBackAsGiven() {
        Base64 codec = new Base64();
        byte[] empty = new byte[0];
        assertNull(codec.encode(null));
        assertNull(codec.decode(null));
        // assertSame requires the very same array back, not an equal copy.
        assertSame(empty, codec.encode(empty));
        assertSame(empty, codec.decode(empty));
        assertNull(ByteStringUtils.newStringUtf8(null));
        // Nothing decodable gives an empty array; a lone character is dropped.
        assertEquals(0, codec.decode(utf8("!!")).length);
        // One character carries only six bits, less than a byte, so decoding it yields nothing.
        assertEquals(0, codec.decode(utf8("Z")).length);
    }
}
