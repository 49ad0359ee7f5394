/*
 * Hashes strings and encrypts or decrypts byte arrays with AES in CBC mode with PKCS5 padding,
 * deriving both the key and the IV from one passphrase string. Each method reports failure by
 * printing the stack trace and returning null, so callers must check for null rather than catch
 * exceptions.
 */
package com.lorsato.column;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * The 32-byte digest of the UTF-8 text serves as an AES-256 key in aesEncrypt and aesDecrypt.
     */
    public static byte[] sha256(String text) {
        if (text == null) return null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] md5(String text) {
        if (text == null) return null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] aesEncrypt(byte[] plain, String key) {
        if (plain == null) return null;

        try {
            byte[] sha = sha256(key);
            // The 16-byte MD5 digest exactly fills the 16-byte IV that AES requires; a null key
            // makes both digests null, the spec constructor throws, and the method returns null.
            byte[] iv = md5(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(sha, "AES"),
                    new IvParameterSpec(iv));
            return cipher.doFinal(plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] aesDecrypt(byte[] encrypted, String key) {
        if (encrypted == null) return null;

        try {
            // Key and IV must be derived exactly as in aesEncrypt; a wrong passphrase usually
            // fails the padding check in doFinal and returns null.
            byte[] sha = sha256(key);
            byte[] iv = md5(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(sha, "AES"),
                    new IvParameterSpec(iv));

            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
