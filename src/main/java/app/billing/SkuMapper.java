package app.billing;

import app.base.StringDecoder;

public class SkuMapper {

    /**
     * Looks up the product code of the given product id, or -1 if the id is unknown.
     */
    public static int getProductCode(String sku) {
        for (int i = 0; i < BillingConstants.productIds.length; i++) {
            if (BillingConstants.productIds[i].equals(sku))
                return BillingConstants.productCodes[i];
        }
        return -1;
    }

    /** Maps a product id to one of two type strings. */
    public static String resolveSkuType(String stringData) {
        if (!stringData.equals(StringDecoder.decode("", ""))
                && !stringData.equals(StringDecoder.decode("", "")))
            return StringDecoder.decode("", "");
        return StringDecoder.decode("", "");
    }
}
