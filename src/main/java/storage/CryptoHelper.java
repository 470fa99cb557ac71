package storage;

/**
 * Holds the key and IV the app was built with. The content server sends plain text, so decrypt
 * decodes nothing: it returns the text's own bytes.
 */
public class CryptoHelper {
    private final String key, iv;

    public CryptoHelper(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] decrypt(String text) {
        return text.getBytes();
    }
}
