/*
 * Wraps the ShortcutInfo.Builder constructor, returning a builder for the given context and
 * shortcut id.
 */
package app.util;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutFactory {
    public static ShortcutInfo.Builder newBuilder(Context context, String key) {
        return new ShortcutInfo.Builder(context, key);
    }
}
