package app.codec;

/**
 * Base for codecs that write output into a growable byte buffer. Subclasses fill the buffer
 * through encodeChunk and decodeChunk, and encode and decode drain it into a new array.
 */
public abstract class BufferedBaseCodec {

    protected abstract boolean isInAlphabet(byte octet);

    /** Buffer holding the processed output */
     protected byte[] buffer;
     /**
      * Counters for subclass use. reset() zeroes both before every encode or decode.
      */
     protected int modCounter;
     protected int lineCounter;
     protected final byte pad; 
    /** The size of one encoded unit in bytes */
    private final int encodedUnitSize;
    /** The unitsize of the encoder in bytes */
    private final int unitSize;

     protected final int lineSize;
    private final int lineSeparatorLength;
    /**
     * Tests a given byte array to see if it contains any pad byte or any byte of the alphabet.
     *
     * @param arrayOctet byte array to test, may be {@code null}
     * @return {@code true} if at least one byte is the pad byte or within the alphabet;
     * {@code false}, otherwise or if the array is {@code null}
     */
     protected boolean containsEncodedData(final byte[] arrayOctet) {
        // Returns on the first pad or alphabet byte. A null or empty array yields false.
        boolean containsEncodedData = false;
        if (arrayOctet == null) {
            return containsEncodedData;
        }
        for (int i = 0; i < arrayOctet.length; i++) {
            if (pad == arrayOctet[i] ||isInAlphabet(arrayOctet[i])) {
                containsEncodedData = true;
                break;
            }
        }
        return containsEncodedData;
    }
    /** The end-of-file flag */
    protected boolean eof;
    /** The position to next read a byte from */
     private int readPos;

    /** The posistion to write to buffer */
     protected int writePos;

     /**
      * An inAvail of -1 signals end of input, as encode and decode call it once after the data.
      */
     abstract void decodeChunk(byte[] inBytes, int offset, int inAvail);

    /**
     * Encode an amount of octets of binary data.
     *
     * <p>
     * The output should be decoded or buffered appropriately for the implementation.
     * </p>
     *
     * @param inBytes the array of encoded octet data
     * @param offset index of the first encoded octet byte
     * @param inAvail number of bytes of encoded octet data available
     */
    abstract void encodeChunk(byte[] inBytes, int offset, int inAvail);

    /**
     * Creates a new codec instance.
     *
     * @param unitSize the size of an unencoded unit.
     * @param encodedUnitSize the size an encoded unit expands to.
     * @param lineSize if greater than zero (and {@code lineSeparatorLength} is greater than zero),
     * it is rounded down to a multiple of {@code encodedUnitSize}; otherwise no line splitting is used.
     * @param lineSeparatorLength the length of the line separator.
     */
    protected BufferedBaseCodec(final int unitSize, final int encodedUnitSize, final int lineSize,
            final int lineSeparatorLength) {
        // The pad byte is the same for every subclass, and containsEncodedData compares against
        // it.
        this.pad = 61;
        this.unitSize = unitSize;
        // lineSize below is rounded down to whole encoded units, e.g. 75 with units of 4 becomes
        // 72. It is 0 when either length is not positive.
        this.encodedUnitSize = encodedUnitSize;
        // Only split into lines if a positive lineSize and line separatorLength was
        // provided.
        this.lineSize = lineSize > 0 && lineSeparatorLength > 0 ? lineSize / encodedUnitSize
                * encodedUnitSize : 0;

        // Stored even when lineSize became 0; getEncodedLength only uses it when lineSize is
        // positive.
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @return The amount of buffered data available for reading.
     */
    int available() {
        // A null buffer means nothing is pending, whether it was never allocated or was drained by
        // readFromBuffer.
        return buffer != null ? writePos - readPos : 0;
    }

    /**
     * Get the default buffer size. Can be overridden.
     *
     * @return the default buffer size
     */
    protected int getDefaultBufferSize() {
        return  8 * 1024;
    }

    /**
     * Allocates the buffer with the default buffer size, or doubles the size of the existing buffer.
     */
    private void growBuffer() {
        // The first allocation resets both positions, because readFromBuffer drops a drained
        // buffer and later writes start over at 0.
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            writePos = 0;
            readPos = 0;
        } else {
            // Doubling keeps every byte at the same index, so readPos and writePos stay valid.
            final byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    /**
     * Makes room past writePos with a single allocation or doubling; the new size is not computed
     * from minCapacity.
     */
    protected void ensureCapacity(final int minCapacity) {
        if (buffer == null || buffer.length < minCapacity + writePos) {
            growBuffer();
        }
    }

    /**
     * Reads buffered data into the provided {@code byte[]} array and returns the number of bytes
     * read.
     *
     * <p>
     * If currently unread, decoded bytes are available in the buffer, then as much as possible of
     * that data is copied in {@code out} and the number of bytes copied is returned.
     * </p>
     *
     * <p>
     * If the decoder is not at EOF, then 0 is returned (you must call one of the 'decode' methods
     * to add more data to the buffer).
     * </p>
     *
     * <p>
     * If the decoder is at EOF, then -1 is returned in order to indicate the end of the stream.
     * </p>
     *
     * @param outBuffer byte[] array to hold data
     * @param offset index in out array to store data
     * @param bufferLength Maximum number of bytes to store
     * @return The number of bytes read or -1
     */
     int readFromBuffer(final byte[] outBuffer, final int offset, final int bufferLength) {
        if (buffer != null) {
            // Copies at most bufferLength bytes; the rest stays for the next call.
            final int len = Math.min(available(), bufferLength);
            System.arraycopy(buffer, readPos, outBuffer, offset, len);
            readPos += len;
            // A fully drained buffer is dropped, so the next ensureCapacity allocates afresh and
            // resets positions.
            if (readPos >= writePos) {
                buffer = null;
            }
            return len;
        }
        // With no buffer, -1 reports end of stream only once eof is set; 0 means more input is
        // needed.
        return eof ? -1 : 0;
    }

    /**
     * Resets decoder state - used for re-use of this instance without having to allocate more data
     * than necessary.
     */
    private void reset() {
        // State is per instance, so every encode or decode on one instance shares and clears it.
        buffer = null;
        writePos = 0;
        readPos = 0;
        eof = false;
        lineCounter=0;
        modCounter =0;

    }



    /**
     * Encodes the given byte[] using the codec specific {@link #encodeChunk(byte[], int, int)} method.
     *
     * @param bytesToEncode the byte array of data to encode
     * @return A newly-allocated byte array of the result produced by encoding the input data or
     * the input itself if it was {@code null} or an empty array.
     */
    public byte[] encode(byte[]  bytesToEncode) {
        reset();
        // Null or empty input is returned as is, not copied.
        if (bytesToEncode == null || bytesToEncode.length == 0) {
            return bytesToEncode;
        }
        encodeChunk(bytesToEncode, 0, bytesToEncode.length);
        // The -1 call marks end of input; anything the subclass writes then is counted in
        // writePos.
        encodeChunk(bytesToEncode, 0, -1); // Notify encoder of EOF.
        // readPos is 0 after reset, so writePos is the whole output length. No output gives an
        // empty array.
        final byte[] buf = new byte[writePos];
        readFromBuffer(buf, 0, buf.length);
        return buf;
    }


    /**
     * Decodes the given byte[] using the codec specific {@link #decodeChunk(byte[], int, int)} method.
     *
     * @param bytesToDecode the byte array of data to decode
     * @return A newly-allocated byte array of the result produced by decoding the input data or
     * the input itself if it was {@code null} or an empty array.
     */
    public byte[] decode(byte[] bytesToDecode) {
        reset();
        if (bytesToDecode== null || bytesToDecode.length == 0) {
            return bytesToDecode;
        }
        decodeChunk(bytesToDecode, 0, bytesToDecode.length);
        decodeChunk(bytesToDecode, 0, -1); // Notify decoder of EOF.
        // Input with no decodable bytes gives an empty array.
        final byte[] buf = new byte[writePos - readPos];
        readFromBuffer(buf, 0, buf.length);
        return buf;
    }



    /**
     * Calculates the amount of space needed to encode the supplied array.
     *
     * @param bytesToEncode byte[] array which will later be encoded
     *
     * @return amount of space needed to encode the supplied array. Returns a long since a max-len
     * array will require > Integer.MAX_VALUE
     */
    public long getEncodedLength(final byte[] bytesToEncode) {
        // Calculate non-chunked size - rounded up to unitSize boundary.
        long len = ((bytesToEncode.length + unitSize - 1) / unitSize) * (long) encodedUnitSize;
        // Example: 10 bytes with unitSize 3 and encodedUnitSize 4 give 4 units, so 16. With
        // lineSize 8 and separator length 2, (16 + 7) / 8 = 2 separators add 4, for 20. The long
        // cast keeps the product from overflowing int. A null array throws NullPointerException.
        if (lineSize > 0) {
            // Round up to nearest multiple
            len += (len + lineSize - 1) / lineSize * lineSeparatorLength;
        }
        return len;
    }
}
