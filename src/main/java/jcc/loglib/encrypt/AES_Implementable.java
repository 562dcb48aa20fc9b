package jcc.loglib.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * An AES implementation: parameters, key, IV, plain text in, encrypt and decrypt back.
 */
public interface AES_Implementable {
    void setKeySize(KeySize keySize);
    void setMode(Mode mode);
    void setPadding(Padding padding);
    void setPlainText(String plainText) throws UnsupportedEncodingException;
    void setKey(byte[] key);
    void setInitializationVector(byte[] iv);
    void generateKey() throws Exception;
    void generateInitializationVector();
    void encrypt() throws Exception;
    void decrypt() throws Exception;
    String getImplementationType();
}
