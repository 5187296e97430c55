/*
 * Holds one integer constant, assigned once in a static initializer when the class loads.
 */
package resources;

public final class StyleIds {

    public static final int themeId;

    static {
        themeId = 2131951873;
    }
}
