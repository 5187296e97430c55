/*
 * Fixed view ids that EdgeToEdge uses to find its bar spacer views.
 */
package app.ui2;

public final class ResourceIds {
  static {
    navigationBarViewId = 2131364782;
    statusBarViewId = 2131364835;
  }

  public static final int navigationBarViewId;
  public static final int statusBarViewId;
}
