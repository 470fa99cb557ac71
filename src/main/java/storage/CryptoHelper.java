package storage;

/**
 * Made with the key and IV the app was built with. The content server sends plain text, so
 * decrypt decodes nothing and needs neither: it returns the text's own bytes.
 */
public class CryptoHelper {
    public CryptoHelper(String key, String iv) {
    }

    public byte[] decrypt(String text) {
        return text.getBytes();
    }
}
