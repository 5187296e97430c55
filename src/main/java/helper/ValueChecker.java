package helper;

/** The debug page's stored numbers: -2 stands for "not set". */
public class ValueChecker {
    public static final int UNSET = -2;

    public static boolean isValid(int value) {
        return value != UNSET;
    }
}
