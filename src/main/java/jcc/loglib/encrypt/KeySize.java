package jcc.loglib.encrypt;

/**
 * AES key length.
 */
public enum KeySize {
    BITS128(128);

    private final int bits;

    KeySize(int bits) { this.bits = bits; }

    public int getBits() { return bits; }
}
