/*
 * Holds two integer constants, each assigned once in a static initializer when the class loads.
 */
package resources;

public final class ResourceIds {

    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131099783;
        secondId = 2131099784;
    }
}
