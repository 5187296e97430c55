/*
 * Checks that a string was signed with the private half of a given public key. verifyPurchase
 * rejects empty inputs, turns the Base64 key into a PublicKey through decodePublicKey, then hands
 * it to verifySignature, which decodes the Base64 signature and runs a Signature check over the
 * data's bytes. The key and signature algorithm names are decoded once into static fields at class
 * load.
 */
package app.billing;

import app.base.StringDecoder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies signed data against a Base64-encoded public key.
 */
public class SignatureVerifier {

    private static final String logTag = StringDecoder.decode("", "");
    private static final String keyAlgorithm = StringDecoder.decode("", "");

    private static final String signatureAlgorithm = StringDecoder.decode("", "");

    /** Decodes a Base64 X.509 encoded public key. */
    public static PublicKey decodePublicKey(String encoded) {
        try {
            // A malformed Base64 key throws IllegalArgumentException here, which this method does
            // not catch, so it reaches the caller just like the invalid key spec case below.
            byte[] decodedKey = Base64.decode(encoded, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers see a RuntimeException rather than a false result.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(logTag, StringDecoder.decode("", ""));
            throw new IllegalArgumentException(e);
        }
    }

    /** Checks a Base64 signature of the data with the given public key. */
    public static boolean verifySignature(PublicKey publicKey, String data, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, StringDecoder.decode("", ""));
            return false;
        }
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(publicKey);
            // String.getBytes() uses the platform default charset, so the signature only matches
            // if the signer signed the same byte encoding of the data.
            sig.update(data.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(logTag, StringDecoder.decode("", ""));
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, StringDecoder.decode("", ""));
        } catch (InvalidKeyException e) {
            Log.e(logTag, StringDecoder.decode("", ""));
        } catch (SignatureException e) {
            Log.e(logTag, StringDecoder.decode("", ""));
        }
        // Each failure after the signature decodes is logged and reported as false rather than
        // thrown.
        return false;
    }

    /**
     * Verifies signed data.
     *
     * @param publicKey  Base64-encoded public key
     * @param signedData the signed data
     * @param signature  Base64-encoded signature
     * @return true if the signature is valid
     */
    public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.e(logTag, StringDecoder.decode("", ""));
            return false;
        }
        // Unlike verifySignature, key decoding can throw, so verifyPurchase may raise
        // IllegalArgumentException for a bad key instead of returning false.
        PublicKey key = decodePublicKey(publicKey);
        return verifySignature(key, signedData, signature);
    }
}
