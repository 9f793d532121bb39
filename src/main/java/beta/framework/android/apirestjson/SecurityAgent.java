/*
 * Holds an RSA key pair used to receive an encrypted key and, once AES parameters are set, a pair
 * of AES/CBC ciphers for messages. recreate generates a fresh 2048-bit pair and returns its public
 * key as Base64 X.509 text, and decryptRsa uses the private half. setAesKey builds both ciphers
 * from the same key and IV and sets isReady, which every encrypt and decrypt method checks first.
 * expire resets all of this state.
 */
package beta.framework.android.apirestjson;

import android.util.Base64;

import beta.framework.android.exceptions.apirestjson.EncryptionException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the data.
 * <p>
 * An RSA key pair is generated for decrypting RSA-encrypted data; once an
 * AES key is set, it is used to encrypt/decrypt messages.
 */
public final class SecurityAgent {

    /** Encoding used to convert between Strings and byte arrays */
    private static final String ENCRYPTED_ENCODING = "ISO-8859-1";
    private static final String ALGOTYTHM_KEYS = "RSA";
    private static final String ALGOTYTHM_CIPHER = "RSA/NONE/PKCS1Padding";
    private static final String PEM_FORMAT = "-----BEGIN PUBLIC KEY-----\n%s-----END PUBLIC KEY-----";
    private static final String PEM_START = "-----BEGIN PUBLIC KEY-----\n";
    private static final String PEM_END = "-----END PUBLIC KEY-----";

    private SecurityOperator securityOperator;
    /**
     * True only after setAesKey has built both ciphers; cleared by expire and therefore by
     * recreate.
     */
    private boolean isReady;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private KeyPair keyPair;

    public SecurityAgent(SecurityOperator securityOperator) {
        this.securityOperator = securityOperator;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Expires current key.
     */
    public void expire() {
        isReady = false;
        encryptCipher = null;
        decryptCipher = null;
        keyPair = null;
    }

    /**
     * Expires first, so even when this returns null the AES ciphers are gone and isReady is false.
     * A null result can come from a generation failure or from encodePublicKeySync.
     */
    public final String recreate() {
        try {
            expire();
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGOTYTHM_KEYS);
            keyPairGenerator.initialize(2048);
            keyPair = keyPairGenerator.generateKeyPair();
            return encodePublicKeySync(keyPair.getPublic());
        } catch (Exception e) {
            return null;
        }
    }

    private String encodePublicKeySync(PublicKey publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGOTYTHM_KEYS);
            // Going through KeyFactory yields the X.509 DER encoding. Base64.DEFAULT wraps the
            // output with line breaks every 76 characters.
            X509EncodedKeySpec spec = keyFactory.getKeySpec(publicKey, X509EncodedKeySpec.class);
            byte[] publicKeyBytes = spec.getEncoded();
            return Base64.encodeToString(publicKeyBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects ciphertext whose chars map one-to-one to bytes under ISO-8859-1. Returns null when
     * no key pair exists, because the NullPointerException is caught, and also when decryption
     * fails.
     */
    public String decryptRsa(String data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(ALGOTYTHM_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] decryptedData = cipher.doFinal(data.getBytes(ENCRYPTED_ENCODING));
            return new String(decryptedData);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Key and IV are the UTF-8 bytes of the given strings, so their byte lengths must suit AES:
     * 16, 24 or 32 for the key and 16 for the IV. On any failure the method returns silently and
     * isReady is left unchanged.
     */
    public void setAesKey(String key, String initVector) {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            isReady = true;
        } catch (Exception e)
        {
        }
    }

    /**
     * Encrypts the text's bytes in the platform default charset and returns line-wrapped Base64.
     * Any cipher failure becomes an EncryptionException.
     */
    public final String encrypt(String unencrypted) throws IllegalStateException, EncryptionException
    {
        if (!isReady) {
            throwISE();
        }

        try {
            byte [] bytes = encrypt(unencrypted.getBytes());
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e)
        {
            throw new EncryptionException();
        }
    }

    public final byte[] encrypt(byte[] unencrypted) throws IllegalStateException, EncryptionException
    {
        if (!isReady) {
            throwISE();
        }

        try
        {
            return encryptCipher.doFinal(unencrypted);

        } catch (Exception e) {
            throw new EncryptionException();
        }
    }

    /**
     * Reverses encrypt(String): it decodes the Base64, decrypts with AES and builds a String in
     * the platform default charset. A Base64 decoding error is not wrapped in EncryptionException.
     */
    public final String decrypt(String encrypted) throws IllegalStateException, EncryptionException {
        if (!isReady) {
            throwISE();
        }
        return new String(decrypt(Base64.decode(encrypted, Base64.DEFAULT)));
    }

    public final byte[] decrypt(byte[] encrypted) throws IllegalStateException, EncryptionException
    {
        if (!isReady) {
            throwISE();
        }
        try
        {
            return decryptCipher.doFinal(encrypted);
        } catch (Exception e) {
            throw new EncryptionException();
        }
    }

    /**
     * Always throws, which is why the callers' if-blocks can skip the cipher calls.
     */
    private void throwISE() throws IllegalStateException {
        throw new IllegalStateException("AES key not set");
    }
}
