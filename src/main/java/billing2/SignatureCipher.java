/*
 * Encrypts and decrypts the payloads exchanged by PurchaseVerifier with a symmetric cipher. Its
 * key and IV come from the app's signing signature. getSignatureKey caches the signature string,
 * DigestHelper turns it into a hex digest, and the first 16 characters become the key while the
 * rest become the IV. Encryption outputs Base64 text and decryption takes Base64 text. Both log
 * any exception and return an empty string instead of throwing.
 */
package billing2;

import app.base.StringDecoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ads.policy.DigestHelper;
import ads.tracking.CrashReporter;

public class SignatureCipher {

    /**
     * The signature is cached for the whole process once found. If the lookup fails it stays null
     * and is tried again on the next call.
     */
    private static String signature;

    private static String decrypt(Context context, String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(StringDecoder.dec("",
                    ""));

            // Mode 2 is Cipher.DECRYPT_MODE. The key is 16 bytes because each hex character is one
            // UTF-8 byte. The IV's byte length must match what the cipher expects, or init throws
            // and "" is returned.
            cipher.init(
                    2,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), StringDecoder.dec("", "")),
                    new IvParameterSpec(
                            iv.getBytes(
                                    StandardCharsets.UTF_8
                            )
                    )
            );
            // Base64 flag 0 is DEFAULT, which accepts line breaks. The result is decoded with the
            // platform default charset.
            return new String(cipher.doFinal(Base64.decode(data, 0)));
        } catch (Exception e) {
            CrashReporter.getInstance().logException(context, e);
        }
        return "";
    }

    public static String decryptPayload(Context context, String payload) {
        DigestHelper digestHelper = new DigestHelper();
        // The substring calls below are outside any try, so a digest shorter than 16 characters
        // throws out of this method instead of returning "".
        String key = digestHelper.digestHex(getSignatureKey(context));
        // The first 16 characters of the digest are the key, the rest is the IV.
        return decrypt(context, payload, key.substring(0, 16), key.substring(16));
    }

    private static String encrypt(Context context, String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(StringDecoder.dec("",
                    ""));
            // Mode 1 is Cipher.ENCRYPT_MODE, with the same key and IV rules as decrypt.
            cipher.init(
                    1,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), StringDecoder.dec("", "")),
                    new IvParameterSpec(
                            iv.getBytes(
                                    StandardCharsets.UTF_8
                            )
                    )
            );
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks before PurchaseVerifier
            // URL-encodes it.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), 2);
        } catch (Exception e) {
            CrashReporter.getInstance().logException(context, e);
        }
        return "";
    }

    public static String encryptPayload(Context context, String payload) {
        DigestHelper digestHelper = new DigestHelper();
        String key = digestHelper.digestHex(getSignatureKey(context));
        // The derivation matches decryptPayload, so both directions of the exchange use the same
        // key and IV.
        return encrypt(context, payload, key.substring(0, 16), key.substring(16));
    }

    private static String getSignatureKey(Context context) {
        if (signature == null) {
            try {
                // Keeps the last signature of the package.
                for (Signature signature1 : context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures
                ) {
                    signature = signature1.toCharsString();
                }

            } catch (PackageManager.NameNotFoundException e) {
                CrashReporter.getInstance().logException(context, e);
            }
        }
        return signature;
    }
}
