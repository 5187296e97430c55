/*
 * Hashes a string with a MessageDigest whose algorithm name comes from StringDecoder, then turns
 * the digest into text at two hex characters per byte. The characters come from a digit table that
 * is decoded once when the class loads. digestHex does the hashing and passes the bytes to toHex,
 * which calls appendHexByte once per byte.
 */
package ads.policy;

import app.base.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestHelper {

    private static final String hexDigits = StringDecoder.decode("", "");

    /**
     * Takes the high nibble (shift right 4, mask 15) and then the low nibble (mask 15) as indexes
     * into hexDigits. The mask also fixes negative bytes: byte -1 shifted right 4 is still -1, and
     * masking it gives 15.
     */
    private void appendHexByte(StringBuffer tValue, byte tByte) {
        tValue.append(hexDigits.charAt((tByte >> 4) & 15));
        tValue.append(hexDigits.charAt(tByte & 15));
    }

    public String digestHex(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            // String.getBytes() uses the platform default charset. A null input throws here, and
            // that exception is not caught.
            messageDigest.update(input.getBytes(), 0, input.getBytes().length);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException tNoSuchAlgorithmException) {
            tNoSuchAlgorithmException.printStackTrace();
            // If the algorithm is unavailable, the caller gets an empty string instead of an
            // exception.
            return "";
        }
    }

    public String toHex(byte[] hash) {
        if (hash == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            appendHexByte(buf, hash[i]);
        }
        return buf.toString();
    }
}
