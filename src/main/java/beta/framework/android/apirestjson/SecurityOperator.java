/*
 * Base hooks for optional encryption: by default encryption is off and each encrypt or decrypt
 * returns its input unchanged.
 */
package beta.framework.android.apirestjson;

public abstract class SecurityOperator {
    public boolean useEncryption() {return false;}
    public String encrypt(String data) {return data;}
    public byte[] encrypt(byte[] data) {return data;}
    public String decrypt(String data) {return data;}
    public byte[] decrypt(byte[] data) {return data;}
}
