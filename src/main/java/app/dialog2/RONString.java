/*
 * Aliases of string resource ids in a nested holder. Each constant equals the R id it names, and
 * the private constructors keep both classes from being instantiated.
 */
package app.dialog2;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** String resources under the names their callers use. */
public final class RONString {
    public static final class data {
        public static final int __unit_cm__ = R.string.unit_cm;
        public static final int __unit_lb__ = R.string.unit_lb;
        public static final int __unit_kg__ = R.string.unit_kg;
        public static final int __font_bold__ = R.string.font_bold;
        public static final int __height__ = R.string.height;
        public static final int __dialog_share_setting__ = R.string.dialog_share_setting;

        /**
         * Only the static fields are for use, so this holder is never created.
         */
        private data() {
        }
    }

    private RONString() {
    }
}
