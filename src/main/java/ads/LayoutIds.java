/*
 * Three fixed layout resource IDs kept as named integer constants.
 */
package ads;

public final class LayoutIds {
  public static final int layoutPrimary = 2131558499;

  public static final int layoutSecondary = 2131558500;

  public static final int layoutTertiary = 2131558501;
}
