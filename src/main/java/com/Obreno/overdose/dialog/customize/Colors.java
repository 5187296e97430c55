/*
 * Supplies fixed colour values for a dialog as hex strings, each returned from its own static
 * getter with no state. Values come in two forms: six hex digits after the '#', and eight hex
 * digits (such as "#16000000"). Any code that parses these strings must accept both lengths.
 * Several getters repeat the same literal, so changing one of them leaves the others unchanged.
 */
package com.Obreno.overdose.dialog.customize;

public class Colors {

    /**
     * Returns the same literal as getButtonBgTopColor. The dialog, message and title pairs below
     * also return matching values, so each pair currently describes one flat colour.
     */
    public static String getButtonBgBottomColor() {
        return "#F6F5FC";
    }

    public static String getButtonBgTopColor() {
        return "#F6F5FC";
    }

    public static String getButtonTextColor() {
        return "#00A9E6";
    }

    public static String getDialogBgBottomColor() {
        return "#0A0909";
    }

    public static String getDialogBgTopColor() {
        return "#0A0909";
    }

    public static String getIconStrokeColor() {
        return "#DDDDDD";
    }

    public static String getMessageBgBottomColor() {
        return "#0A0909";
    }

    public static String getMessageBgTopColor() {
        return "#0A0909";
    }

    public static String getMessageTextColor() {
        // Eight hex digits, unlike the six-digit values above, so the first two digits form an
        // extra leading byte.
        return "#fffefefe";
    }

    public static String getTitleBgLeftColor() {
        return "#0A0909";
    }

    public static String getTitleBgRightColor() {
        return "#0A0909";
    }

    public static String getTitleBoxBgColor() {
        // Eight digits with a small leading byte, zeros for the remaining digits.
        return "#16000000";
    }

    public static String getTitleTextColor() {
        return "#5AF029";
    }

    public static String getSeparatorColor() {
        return "#DDDDDD";
    }

    public static String getStrokeColor() {
        return "#DDDDDD";
    }

    public static String getSubtitleTextColor() {
        return "#ffebebeb";
    }

    public static String getSwitchBgColor() {
        // Same eight-digit pattern as getTitleBoxBgColor, with a different leading byte.
        return "#34000000";
    }

    public static String getSwitchCheckedThumbColor() {
        return "#00DBEB";
    }

    public static String getSwitchCheckedTrackColor() {
        return "#ffffffff";
    }

    public static String getSwitchTextColor() {
        return "#ffdce4f0";
    }

    public static String getSwitchThumbColor() {
        return "#ffeeeeee";
    }

    public static String getSwitchTrackColor() {
        return "#ffcccccc";
    }
    
}
