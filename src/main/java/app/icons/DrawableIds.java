/*
 * One fixed drawable resource ID kept as a named integer constant.
 */
package app.icons;

public final class DrawableIds {
  public static final int iconRes = 2131232141;
}
