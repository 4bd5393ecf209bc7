package app.codec;

/**
 * Base64 codec (RFC 2045 alphabet): every 3 bytes become 4 characters, a short last unit is
 * padded with '='. With a positive line length the output is split into lines of that many
 * characters, each ended by the line separator; decoding skips every byte outside the alphabet.
 */
public class Base64 extends BufferedBaseCodec {

    private static final byte[] ENCODE_TABLE = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "abcdefghijklmnopqrstuvwxyz0123456789+/").getBytes();

    private static final byte[] DECODE_TABLE = new byte[123];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    private static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};

    /** The line separator written after each line when lines are split. */
    private final byte[] lineSeparator;

    /** Bits of the unit being encoded or decoded. */
    private int bitWorkArea;

    /** A codec that does not split its output into lines. */
    public Base64() {
        this(0);
    }

    /** A codec whose output lines are lineLength characters long, ended by CRLF. */
    public Base64(int lineLength) {
        this(lineLength, CHUNK_SEPARATOR);
    }

    /** A codec whose output lines are lineLength characters long, ended by lineSeparator. */
    public Base64(int lineLength, byte[] lineSeparator) {
        super(3, 4, lineLength, lineSeparator == null ? 0 : lineSeparator.length);
        this.lineSeparator = lineSeparator == null ? new byte[0] : lineSeparator.clone();
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        return octet >= 0 && octet < DECODE_TABLE.length && DECODE_TABLE[octet] != -1;
    }

    @Override
    void encodeChunk(byte[] inBytes, int offset, int inAvail) {
        if (eof) {
            return;
        }
        if (inAvail < 0) {
            eof = true;
            if (modCounter == 0 && lineCounter == 0) {
                return;
            }
            ensureCapacity(4 + lineSeparator.length);
            if (modCounter == 1) {
                writeChar(bitWorkArea >> 2);
                writeChar(bitWorkArea << 4);
                buffer[writePos++] = pad;
                buffer[writePos++] = pad;
                lineCounter += 4;
            } else if (modCounter == 2) {
                writeChar(bitWorkArea >> 10);
                writeChar(bitWorkArea >> 4);
                writeChar(bitWorkArea << 2);
                buffer[writePos++] = pad;
                lineCounter += 4;
            }
            if (lineSize > 0 && lineCounter > 0) {
                writeSeparator();
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            ensureCapacity(4 + lineSeparator.length);
            modCounter = (modCounter + 1) % 3;
            bitWorkArea = (bitWorkArea << 8) + (inBytes[offset + i] & 0xff);
            if (modCounter == 0) {
                writeChar(bitWorkArea >> 18);
                writeChar(bitWorkArea >> 12);
                writeChar(bitWorkArea >> 6);
                writeChar(bitWorkArea);
                lineCounter += 4;
                if (lineSize > 0 && lineCounter >= lineSize) {
                    writeSeparator();
                }
            }
        }
    }

    @Override
    void decodeChunk(byte[] inBytes, int offset, int inAvail) {
        if (eof) {
            return;
        }
        if (inAvail < 0) {
            eof = true;
        }
        for (int i = 0; i < inAvail; i++) {
            final byte b = inBytes[offset + i];
            if (b == pad) {
                eof = true;
                break;
            }
            if (isInAlphabet(b)) {
                ensureCapacity(3);
                modCounter = (modCounter + 1) % 4;
                bitWorkArea = (bitWorkArea << 6) + DECODE_TABLE[b];
                if (modCounter == 0) {
                    buffer[writePos++] = (byte) (bitWorkArea >> 16);
                    buffer[writePos++] = (byte) (bitWorkArea >> 8);
                    buffer[writePos++] = (byte) bitWorkArea;
                }
            }
        }
        if (eof && modCounter > 1) {
            ensureCapacity(2);
            if (modCounter == 2) {
                buffer[writePos++] = (byte) (bitWorkArea >> 4);
            } else {
                buffer[writePos++] = (byte) (bitWorkArea >> 10);
                buffer[writePos++] = (byte) (bitWorkArea >> 2);
            }
        }
    }

    private void writeChar(int sixBits) {
        buffer[writePos++] = ENCODE_TABLE[sixBits & 0x3f];
    }

    private void writeSeparator() {
        System.arraycopy(lineSeparator, 0, buffer, writePos, lineSeparator.length);
        writePos += lineSeparator.length;
        lineCounter = 0;
    }
}
