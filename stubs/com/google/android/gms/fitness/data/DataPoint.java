// Stand-in for the Google Fit API (play-services-fitness, not served): one reading, at a time or
// over an interval, with a value for each field of its data type.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Value[] values;
    private long timestampNanos;
    private long startTimeNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        List<Field> fields = dataSource.getDataType().getFields();
        values = new Value[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value(fields.get(i).getFormat());
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        timestampNanos = timeUnit.toNanos(timestamp);
        return this;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startTimeNanos = timeUnit.toNanos(startTime);
        timestampNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public Value getValue(Field field) {
        int index = dataSource.getDataType().getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field.getName() + " not a field of " + dataSource.getDataType().getName());
        }
        return values[index];
    }
}
