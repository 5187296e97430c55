// Stand-in for the Google Fit API (play-services-fitness, not served): the value of one field
// of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private int intValue;

    Value(int format) {
        this.format = format;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        intValue = value;
    }
}
