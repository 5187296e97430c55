/*
 * Shows a rating-style notice whose title and message come from string resources, with each
 * replaced by a remotely configured text when one is present.
 */
package app.dialog3;

import app.util.LocaleUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

import app.base.StringDecoder;

import keepalive.PgAbTest;

public class NoticeDialog extends BaseRatingDialog {

    private TextView titleView;
    private TextView messageView;

    public static NoticeDialog newInstance(String sourceArg) {
        NoticeDialog dialog = new NoticeDialog();
        dialog.setSource(sourceArg);
        return dialog;
    }

    @Override
    protected int layoutResId() {
        return 2131558748;
    }

    @Override
    protected int setupViews(Context context, View view) {
        // The locale check runs before any string is read, so every text below is read after it.
        LocaleUtils.checkAndResetLocale(context, MainActivity.languageTag);
        titleView = view.findViewById(R.id.rate_title);
        titleView.setText(2131886614);

        messageView = view.findViewById(R.id.rate_message);
        // The message joins two resources with a decoded separator, and the second resource is
        // formatted with a third string.
        String message = context.getString(2131887077)
                + StringDecoder.decode("TyA=", "xkwLj0Ay")
                + context.getString(2131887076, context.getString(2131886197));
        messageView.setText(message);

        // Remotely configured texts override the defaults: [0] title, [1] message
        String[] texts = PgAbTest.INSTANCE.getKilledTextArray(context);
        // A short array or a blank entry leaves the matching default text in place.
        if (texts.length > 0 && !TextUtils.isEmpty(texts[0])) {
            titleView.setText(formatSpans(context, texts[0]));
        }
        if (texts.length > 1 && !TextUtils.isEmpty(texts[1])) {
            messageView.setText(formatSpans(context, texts[1]));
        }

        return 0;
    }
}
