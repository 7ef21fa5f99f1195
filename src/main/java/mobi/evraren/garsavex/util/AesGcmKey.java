/*
 * Holds an AES-128 key and a 12-byte GCM nonce, creates them randomly, and wraps streams so data
 * is encrypted or decrypted with AES/GCM. Instances move between Android components as a
 * Parcelable, so the same key material can later decrypt what was written. Equality and hashing
 * depend on the contents of both arrays.
 */
package mobi.evraren.garsavex.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmKey implements Parcelable {

    private final byte[] key;
    private final byte[] iv;

    public static AesGcmKey generate() {
        SecureRandom secureRandom = new SecureRandom();
        // 16 random bytes select AES-128; a 24- or 32-byte array would select AES-192 or AES-256.
        byte[] key = new byte[16]; // 128 bit
        secureRandom.nextBytes(key);
        // 12 bytes is the nonce size GCM handles without extra derivation.
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);
        return new AesGcmKey(key, iv);
    }

    public static final Parcelable.Creator<AesGcmKey> CREATOR
            = new Parcelable.Creator<AesGcmKey>() {
        @Override
        public AesGcmKey createFromParcel(Parcel in) {
            // Must read in the same order writeToParcel writes: key first, then IV.
            byte[] key = in.createByteArray();
            byte[] iv = in.createByteArray();
            return new AesGcmKey(key, iv);
        }

        @Override
        public AesGcmKey[] newArray(int size) {
            return new AesGcmKey[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AesGcmKey that = (AesGcmKey) o;

        if (!Arrays.equals(key, that.key)) return false;
        return Arrays.equals(iv, that.iv);

    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(key);
        result = 31 * result + Arrays.hashCode(iv);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(key);
        dest.writeByteArray(iv);
    }

    private AesGcmKey(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * The GCM tag is checked only when the end of the ciphertext is reached, so data read earlier
     * is not yet authenticated.
     */
    public InputStream decryptStream(InputStream inputStream) {
        return new CipherInputStream(inputStream, createCipher(Cipher.DECRYPT_MODE));
    }

    /**
     * The 16-byte tag is written only when the returned stream is closed, so callers must close
     * it.
     */
    public OutputStream encryptStream(OutputStream outputStream) {
        return new CipherOutputStream(outputStream, createCipher(Cipher.ENCRYPT_MODE));
    }

    private Cipher createCipher(int mode) {
        try {
            SecretKeySpec key = new SecretKeySpec(this.key, "AES");
            // 128 is the tag length in bits, so ciphertext is plaintext length plus 16 bytes.
            GCMParameterSpec param = new GCMParameterSpec(128, iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(mode, key, param);
            return c;
        } catch (Exception e) {
            // Wraps checked exceptions so the stream methods need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
