// Stand-in for the Google Fit API (play-services-fitness, not served): the data points of one
// data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    /** A new point of this set's source and type, not yet added to the set. */
    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    public void add(DataPoint dataPoint) {
        if (dataPoint.getDataSource() != dataSource) {
            throw new IllegalArgumentException("Conflicting data sources found");
        }
        dataPoints.add(dataPoint);
    }
}
