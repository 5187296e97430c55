package platform;

/**
 * The resource variant the workout loader keeps its downloads under, set once when the
 * WorkoutManager starts (0 primary, 1 secondary, 2 tertiary).
 */
public class DeviceType {
    private static int type;

    public static void setType(int value) {
        type = value;
    }

    public static boolean isPrimaryVariant() {
        return type == 0;
    }

    public static boolean isSecondaryVariant() {
        return type == 1;
    }

    public static boolean isTertiaryVariant() {
        return type == 2;
    }

    /** Downloads of the primary variant must hold every expected entry. */
    public static boolean usesStrictCheck() {
        return isPrimaryVariant();
    }
}
