/*
 * Wraps one string value; KEY_ONE and KEY_TWO are decoded once at class load, and toString
 * prefixes an empty literal so a null value prints as "null".
 */
package ads.model;

import app.base.StringDecoder;

public class Token {

    private String value;
    public static final String KEY_ONE = StringDecoder.decode("", "");
    public static final String KEY_TWO = StringDecoder.decode("", "");

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
