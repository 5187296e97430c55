package app.util;

import android.content.Context;

/** The counter's store of today's steps; persist asks the counter service to write and publish them. */
public class PedometerStore {
    public static final PedometerStore INSTANCE = new PedometerStore();

    public void persist(Context context) {
        AppSettings.requestServiceUpdate(context);
    }
}
