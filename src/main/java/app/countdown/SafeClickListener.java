package app.countdown;

import android.view.View;

import java.util.Calendar;

public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    public abstract void onSafeClick(View v);

    // Ignores clicks that follow the last accepted one within 500 ms.
    public void onClick(View v) {
        long timestamt = Calendar.getInstance().getTimeInMillis();
        if (timestamt - lastClickTime > 500) {
            lastClickTime = timestamt;
            onSafeClick(v);
        }
    }

}
