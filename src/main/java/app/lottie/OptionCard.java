package app.lottie;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.R;

/** One choice card of the subscription chooser: its period, price and description. */
public class OptionCard {
    private final View root;
    private final int id;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView descView;

    public OptionCard(View root, int id) {
        this.root = root;
        this.id = id;
        titleView = root.findViewById(R.id.option_title);
        priceView = root.findViewById(R.id.option_price);
        descView = root.findViewById(R.id.option_desc);
    }

    /** Marks the card chosen when the chosen card's id is this card's id. */
    public void select(int selectedId, boolean animate) {
        root.setSelected(selectedId == id);
    }

    public void bind(CharSequence title, CharSequence price, CharSequence desc) {
        titleView.setText(title);
        priceView.setText(price);
        descView.setText(desc);
    }

    /** The price in bold. */
    public static CharSequence styledPrice(Context context, String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        SpannableString text = new SpannableString(price);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
