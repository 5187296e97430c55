/*
 * Builds and shows, on each call, a dialog whose whole layout is made in code: a vertical column
 * with an icon read from the assets, a title, a subtitle, a message and a switch, all styled from
 * the Strings and Colors getters. The two private helpers make the centered text views and the
 * stroked, rounded gradient backgrounds. The switch writes a flag to private preferences, and once
 * that flag is set later calls return before building anything. The positive button opens the
 * configured link with a view intent.
 */
package botX.mod.p;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.Obreno.overdose.dialog.customize.Colors;
import com.Obreno.overdose.dialog.customize.Strings;

import java.io.InputStream;

/**
 * The popup the main screen shows on resume, as configured in com.Obreno.overdose.dialog.customize:
 * icon, title, subtitle and message, a button that opens a link, a cancel button, and a
 * "Don't Show" switch that turns the popup off for good.
 */
public class u6e6u6d6u6e7 {
    private static final String PREFS = "mod_popup";
    private static final String KEY_HIDDEN = "hidden";

    public static void ۦۖ۫(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag is checked before any view is built, so a turned-off popup costs only one
        // preference read; a finishing activity is skipped because a dialog shown on it would have
        // no live window.
        if (prefs.getBoolean(KEY_HIDDEN, false) || activity.isFinishing()) {
            return;
        }
        // 16 dp in pixels, the base unit for padding and sizes; at density 2.0 it is 32 px, so the
        // icon below is 128 px square.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(gradient(Colors.getDialogBgTopColor(), Colors.getDialogBgBottomColor(), Colors.getStrokeColor()));

        ImageView icon = new ImageView(activity);
        // The stream is closed by try-with-resources; if the asset cannot be opened, the
        // platform's default app icon is shown instead of the popup failing.
        try (InputStream in = activity.getAssets().open(Strings.getIconName())) {
            icon.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(pad * 4, pad * 4);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(icon, iconParams);

        TextView title = text(activity, Strings.getTitle(), Colors.getTitleTextColor(), 18);
        title.setBackgroundColor(Color.parseColor(Colors.getTitleBoxBgColor()));
        root.addView(title);
        root.addView(text(activity, Strings.getSubtitle(), Colors.getSubtitleTextColor(), 13));
        TextView message = text(activity, Strings.getMessage(), Colors.getMessageTextColor(), 15);
        message.setBackground(gradient(Colors.getMessageBgTopColor(), Colors.getMessageBgBottomColor(), Colors.getSeparatorColor()));
        message.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        root.addView(message);

        Switch hide = new Switch(activity);
        hide.setText(Strings.getSwitch());
        hide.setTextColor(Color.parseColor(Colors.getSwitchTextColor()));
        hide.setBackgroundColor(Color.parseColor(Colors.getSwitchBgColor()));
        hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The flag follows the switch both ways, so turning it back off before closing
                // clears it again; only the last state counts.
                prefs.edit().putBoolean(KEY_HIDDEN, checked).apply();
            }
        });
        root.addView(hide);

        new AlertDialog.Builder(activity)
                .setView(root)
                .setPositiveButton(Strings.getPositiveButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws when no installed app can view the link; the error
                        // is only logged and the dialog still closes.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Strings.getPositiveButtonLink())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(Strings.getNegativeButton(), null)
                .show();
    }

    /**
     * setTextSize with a plain float uses sp units; Color.parseColor throws on a malformed color
     * string, which stops the whole popup from being built.
     */
    private static TextView text(Context context, String value, String color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }

    private static GradientDrawable gradient(String top, String bottom, String stroke) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(top), Color.parseColor(bottom)});
        // The 2 px stroke and 12 px radius are raw pixels, not scaled by density.
        drawable.setStroke(2, Color.parseColor(stroke));
        drawable.setCornerRadius(12);
        return drawable;
    }
}
