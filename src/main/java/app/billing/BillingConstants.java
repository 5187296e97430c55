/*
 * Holds the billing module's string constants, lookup tables and a response-code mapper. Every
 * string is produced once, at class initialization, by StringDecoder.decode, so the decoder must
 * be usable before any field here is read. The parallel arrays productIds and productCodes are
 * read together by index: SkuMapper matches a product id at position i and returns the code at
 * that same position. mapResponseCode is the only method, and FeatureFlags and StepUtils gate its
 * mapping and its logging.
 */
package app.billing;

import app.util.StepUtils;
import app.base.StringDecoder;
import app.config2.FeatureFlags;

import android.content.Context;
import android.util.Log;

public class BillingConstants {

    /**
     * Static final fields are initialized in textual order on first use of the class, so an
     * exception thrown inside StringDecoder.decode here surfaces as an ExceptionInInitializerError
     * on the first access to BillingConstants.
     */
    public static final String stringConstantA = StringDecoder.decode("", "");
    public static final String stringConstantB = StringDecoder.decode("", "");
    public static final String stringConstantC = StringDecoder.decode("", "");
    public static final String stringConstantD = StringDecoder.decode("", "");
    public static final String stringConstantE = StringDecoder.decode("", "");
    public static final String stringConstantF = StringDecoder.decode("", "");

    public static final String stringConstantG = StringDecoder.decode("", "");
    public static final String stringConstantH = StringDecoder.decode("", "");
    public static final String stringConstantI = StringDecoder.decode("", "");
    public static final String stringConstantJ = StringDecoder.decode("", "");
    public static final String stringConstantK = StringDecoder.decode("", "");
    public static final String stringConstantL = StringDecoder.decode("", "");
    public static final String stringConstantM = StringDecoder.decode("", "");
    public static final String stringConstantN = StringDecoder.decode("", "");
    public static final String stringConstantO = StringDecoder.decode("", "");
    public static final String stringConstantP = StringDecoder.decode("", "");
    public static final String stringConstantQ = StringDecoder.decode("", "");
    public static final String stringConstantR = StringDecoder.decode("", "");
    public static final String stringConstantS = StringDecoder.decode("", "");
    public static final String stringConstantT = StringDecoder.decode("", "");
    public static final String stringConstantU = StringDecoder.decode("", "");

    /**
     * Unlike its neighbours this value is private, so only code inside BillingConstants can read
     * it.
     */
    private static final String stringConstantV = StringDecoder.decode("", "");

    public static final String stringConstantW = StringDecoder.decode("", "");
    public static final String stringConstantX = StringDecoder.decode("", "");

    public static final String stringConstantY = StringDecoder.decode("", "");

    public static final String stringConstantZ = StringDecoder.decode("", "");

    public static final String stringConstantAa = StringDecoder.decode("", "");
    public static final String stringConstantBb = StringDecoder.decode("", "");
    public static final String stringConstantCc = StringDecoder.decode("", "");

    public static final String stringConstantDd = StringDecoder.decode("", "");
    public static final String stringConstantEe = StringDecoder.decode("", "");

    public static final String stringConstantFf = StringDecoder.decode("", "");
    public static final String stringConstantGg = StringDecoder.decode("", "");

    /**
     * Ten entries, decoded once at class load; final fixes only the array reference, so elements
     * can still be reassigned by any caller.
     */
    public static final String[] stringTable = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")};
    // Product ids; the entry at index i has the product code productCodes[i]
    public static final String[] productIds = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] stringTableJ = {StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    public static final String[] stringTableK = {StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    public static final long[] emptyLongs = {};

    /**
     * Must stay index-aligned with productIds, because SkuMapper.getProductCode returns
     * productCodes[i] for the matching productIds[i].
     */
    public static final int[] productCodes = {};

    /**
     * Translates a response code only while the cached plan flag is on; otherwise the input passes
     * through. Under the flag, 3 becomes 9 and 6 becomes 8, while 1 and every other value are
     * returned as given, e.g. mapResponseCode(ctx, 6) returns 8 and mapResponseCode(ctx, 4)
     * returns 4.
     */
    public static int mapResponseCode(Context context, int fearCode) {
        if (FeatureFlags.isPlanEnabledCached(context)) {
            int mapped = fearCode;
            switch (fearCode) {
                // Listed explicitly but handled like the default branch: mapped keeps the input
                // value.
                case 1:
                    break;
                case 3:
                    mapped = 9;
                    break;
                case 6:
                    mapped = 8;
                    break;
                default:
                    break;
            }
            // The input and mapped codes are logged only when StepUtils.isNotRestricted() holds;
            // logging never changes the returned value.
            if (StepUtils.isNotRestricted()) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + fearCode + StringDecoder.decode("", "") + mapped);
            }
            return mapped;
        }
        // Flag off means no translation at all, so 3 stays 3 and 6 stays 6.
        return fearCode;
    }
}
