package app.preload;

import android.content.Context;

import app.font.FontManager;

/** Loads the typeface the picker dialogs draw their numbers in before they are laid out. */
public class ResourcePreloader {
    public static void prepare(Context context) {
        FontManager.getInstance().getTypeface(context);
    }
}
