package jcc.loglib.encrypt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES through the JDK's javax.crypto: encrypts the plain text into the cipher bytes and decrypts
 * them back, or encrypts a whole file.
 */
public class WatneAES_Implementer implements AES_Implementable {
    private KeySize keySize = KeySize.BITS128;
    private Mode mode = Mode.ECB;
    private Padding padding = Padding.PKCS5PADDING;
    private byte[] key;
    private byte[] iv;
    private byte[] plainText;
    private byte[] cipherBytes;

    public void setKeySize(KeySize keySize) { this.keySize = keySize; }
    public void setMode(Mode mode) { this.mode = mode; }
    public void setPadding(Padding padding) { this.padding = padding; }
    public void setPlainText(String plainText) throws UnsupportedEncodingException { this.plainText = plainText.getBytes("UTF-8"); }
    public void setPlainText(byte[] plainText) { this.plainText = plainText; }
    public void setKey(byte[] key) { this.key = key; }
    public byte[] getKey() { return key; }
    public void setInitializationVector(byte[] iv) { this.iv = iv; }
    public byte[] getCipherBytes() { return cipherBytes; }
    public String getImplementationType() { return "Watne"; }

    public void generateKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(keySize.getBits());
        key = kg.generateKey().getEncoded();
    }

    public void generateInitializationVector() {
        iv = new byte[16];
        new SecureRandom().nextBytes(iv);
    }

    private Cipher getCipher(int opmode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/" + mode.name() + "/" + (padding == Padding.PKCS5PADDING ? "PKCS5Padding" : "NoPadding"));
        if (mode == Mode.CBC)
            cipher.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        else
            cipher.init(opmode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public void encrypt() throws Exception {
        cipherBytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText);
    }

    public void decrypt() throws Exception {
        plainText = getCipher(Cipher.DECRYPT_MODE).doFinal(cipherBytes);
    }

    /**
     * Writes outFile as: userKeyDigest, "AES", wrappedKey, then each 1024-byte block of inFile
     * encrypted on its own with the current key (as the DES export files are laid out).
     */
    public void encryptFile(String inFile, String outFile, byte[] wrappedKey, byte[] userKeyDigest) throws Exception {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        FileInputStream in = new FileInputStream(inFile);
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            out.write(userKeyDigest);
            out.write("AES".getBytes());
            out.write(wrappedKey);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(cipher.doFinal(buffer, 0, n));
        } finally {
            in.close();
            out.close();
        }
    }
}
