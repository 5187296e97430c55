/*
 * Resolves dimension resources to pixels and returns 0 on any failure. getStatusBarHeight looks up
 * the id by decoded name, type and package strings. getReflectedDimension instantiates a class
 * named by a decoded string and reads one public field as the id.
 */
package app.countdown;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import app.base.StringDecoder;

public class DimensionUtil {
    private static final String RESOURCE_PACKAGE = StringDecoder.decode("", "");
    private static final String RESOURCE_NAME = StringDecoder.decode("", "");
    private static final String RESOURCE_TYPE = StringDecoder.decode("", "");
    public static int cachedHeight = 0;
    public static final String RESOURCE_DEF_TYPE = StringDecoder.decode("", "");

    public static int getStatusBarHeight(Context ctx) {
        int statusBarHeight = 0;
        try {
            Resources resources = ctx.getResources();
            int resourceId = resources.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getReflectedDimension(Context ctx) {
        int dimen = 0;
        try {
            Class cls = Class.forName(StringDecoder.decode("", ""));
            Object object = cls.newInstance();
            Field field = cls.getField(StringDecoder.decode("", ""));
            // The field must print as a decimal int; otherwise parseInt throws and 0 is returned.
            int resid = Integer.parseInt(field.get(object).toString());
            dimen = ctx.getResources().getDimensionPixelSize(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dimen;
    }
}
