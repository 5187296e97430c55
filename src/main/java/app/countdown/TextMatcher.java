/*
 * Case-insensitive equality. text1 must be non-null; a null text2 gives false.
 */
package app.countdown;

public class TextMatcher {
    public static boolean sameText(String text1, String text2) {
        return text1.equalsIgnoreCase(text2);
    }
}
