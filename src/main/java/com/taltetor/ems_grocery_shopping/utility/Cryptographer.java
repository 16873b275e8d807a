package com.taltetor.ems_grocery_shopping.utility;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public class Cryptographer {

    /**
     * AES in CBC mode with PKCS5 padding. The IV must equal the block size, which is 16 bytes for
     * AES.
     */
    private final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * split() treats this as a regex, and a lone "]" matches literally. It never occurs in Base64
     * output, so it can't collide with the encoded parts.
     */
    private String DELIMITER = "]";

    private SecureRandom random = new SecureRandom();

    /**
     * Derives an AES key from the password and the given salt using PBKDF2.
     * @param salt the salt bytes
     * @param password the password
     * @return the derived AES key
     */
    private SecretKey deriveKeyPbkdf2(byte[] salt, String password) {
        try {
            // 1000 iterations and a 256-bit key. Decryption must use the same salt, password and
            // parameters, or it derives a different key.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * A fresh random IV each time, so equal plaintexts don't give equal ciphertext blocks.
     */
    private byte[] generateIv(int blockSize) {
        byte[] ivBytes = new byte[blockSize];
        random.nextBytes(ivBytes);
        return ivBytes;
    }

    /**
     * Mechanism used by the encrypt in order to make sure the password provided does not generate the same encrypted
     * text. Remember that if salt is used during the encryption of the text, it must be passed (together with the
     * password, of course) during the decryption of the text, otherwise the decryption will fail.
     * @return 8 random salt bytes
     */
    private byte[] generateSalt() {
        int numBytes = 8;
        byte[] bytes = new byte[numBytes];
        random.nextBytes(bytes);
        return bytes;
    }

    private String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * This method is used to decrypt the encrypted text using the password. If salt is used to generate the encrypted
     * the text, it must be passed as well during the decryption.
     * @param encryptedText the encrypted text to be decrypted
     * @param password the decryption password
     * @return the decrypted text
     */
    public String decrypt(String encryptedText, String password) {
        try {
            // Requires exactly salt]iv]ciphertext, each in no-wrap Base64. Any other part count
            // throws IllegalArgumentException, wrapped below.
            String[] parts = encryptedText.split(DELIMITER);
            if (parts.length != 3)
                throw new IllegalArgumentException("Invalid encypted text format");
            byte[] salt = fromBase64(parts[0]);
            byte[] iv = fromBase64(parts[1]);
            byte[] cipherBytes = fromBase64(parts[2]);
            SecretKey key = deriveKeyPbkdf2(salt, password);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // A wrong password or altered data usually fails the padding check here and is
            // rethrown unchecked.
            byte[] decryptedTextBytes = cipher.doFinal(cipherBytes);
            return new String(decryptedTextBytes, "UTF-8");
        } catch (Exception e) {
            // Every failure is rethrown as RuntimeException, including null input and Base64
            // errors.
            throw new RuntimeException(e);
        }
    }

    /**
     * This method used to encrypt the plain text. The encrypted text will be something like below.
     * First part (if exists) is the salt text, second part is the IV text and third part is the raw encrypted text.
     * NOTE:- If there is no salt text, then:- First part (if exists) is the IV text and second part is the raw
     * encrypted text.
     * @param plainText the text to be encrypted
     * @param password the password used for encrypt
     * @return the encrypted text
     */
    public String encrypt(String plainText, String password) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // A new salt on each call gives a different key, so the same text and password encrypt
            // differently every time.
            byte[] salt = generateSalt();
            SecretKey key = deriveKeyPbkdf2(salt, password);
            byte[] iv = generateIv(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            if (salt != null)
                return String.format(Locale.US, "%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv), DELIMITER, toBase64(cipherText));
            else
                return String.format(Locale.US, "%s%s%s", toBase64(iv), DELIMITER, toBase64(cipherText));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
