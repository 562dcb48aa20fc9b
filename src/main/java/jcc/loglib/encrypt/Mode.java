package jcc.loglib.encrypt;

/**
 * Block cipher mode; CBC needs an initialization vector.
 */
public enum Mode {
    ECB,
    CBC;
}
