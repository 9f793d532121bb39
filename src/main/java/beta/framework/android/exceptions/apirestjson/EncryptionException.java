/*
 * Checked exception with one fixed message for failed encryption or decryption.
 */
package beta.framework.android.exceptions.apirestjson;

public class EncryptionException extends Exception {
    public EncryptionException() {
        super("Encryption/Decryption failed");
    }
}
