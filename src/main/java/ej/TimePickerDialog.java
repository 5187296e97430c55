package ej;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Picks a reminder time. The time goes in and comes out as HHMM (18:30 is 1830); the listener
 * hears the chosen time or the cancel.
 */
public class TimePickerDialog implements android.app.TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {

    public interface OnTimeSetListener {
        void onTimeSet(int hhmm);

        void cancel();
    }

    private final android.app.TimePickerDialog dialog;
    private OnTimeSetListener listener;

    /** type is the reminder's kind (0 report, 1 water, 2 workout, 3 daily exercise). */
    public TimePickerDialog(Context context, int type, int hhmm) {
        dialog = new android.app.TimePickerDialog(context, this, hhmm / 100, hhmm % 100, DateFormat.is24HourFormat(context));
        dialog.setOnCancelListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(hourOfDay * 100 + minute);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.cancel();
        }
    }
}
