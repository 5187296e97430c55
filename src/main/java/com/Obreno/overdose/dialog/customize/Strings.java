/*
 * Supplies fixed display text for the same dialog through static getters with no state: title,
 * subtitle, message, button labels, a link, a switch label and an icon file name.
 */
package com.Obreno.overdose.dialog.customize;

public class Strings {

    public static String getIconName() {
        return "avatar.png";
    }

    public static String getMessage() {
        return "If you have any questions, feel free to contact me on Telegram or email me at modder@mail.example. Thanks for using my mods.";
    }

    public static String getNegativeButton() {
        return "Cancel";
    }

    public static String getPositiveButton() {
        return "Telegram";
    }

    /**
     * The link matches getPositiveButton, whose label names the same service.
     */
    public static String getPositiveButtonLink() {
        return "https://t.me/example_user";
    }

    public static String getSubtitle() {
         
        // The leading spaces are part of the returned value. Each escape pair is one UTF-16
        // surrogate pair, so length() counts two chars per symbol.
        return "       Made with love \uD83C\uDDE7\uD83C\uDDE9";

    }

    public static String getSwitch() {
        return "Don't Show";
    }

    public static String getTitle() {
        return "Modded by ExampleModder";
    }
    
}
