package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.AppSettings;

/**
 * Single choice of the first day of the week among the given day names; it opens on the stored
 * first day, and getSelectedDay is the index into those names.
 */
public class WeekDialog extends MaterialDialog {
    public WeekDialog(Context context, String[] dayNames, Builder builder) {
        super(builder.items((CharSequence[]) dayNames)
                .itemsCallbackSingleChoice(AppSettings.getFirstDayOfWeek(context),
                        new ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, android.view.View view, int which, CharSequence text) {
                                return true;
                            }
                        }));
    }

    public int getSelectedDay() {
        return getSelectedIndex();
    }
}
