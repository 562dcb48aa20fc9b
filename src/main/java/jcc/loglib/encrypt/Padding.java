package jcc.loglib.encrypt;

/**
 * Block padding.
 */
public enum Padding {
    PKCS5PADDING;
}
