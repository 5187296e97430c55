// Stand-in for the Google Fit API (play-services-fitness, not served): a session with the data
// recorded during it, to be inserted.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionInsertRequest {
    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Builder builder) {
        session = builder.session;
        dataSets = Collections.unmodifiableList(new ArrayList<>(builder.dataSets));
    }

    public Session getSession() {
        return session;
    }

    public static class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            if (dataSets.contains(dataSet)) {
                throw new IllegalArgumentException("Data set is already added");
            }
            dataSets.add(dataSet);
            return this;
        }

        /**
         * Checks only that a session is set; the real build also throws when the session has no
         * end time, because a session still in progress cannot be inserted.
         */
        public SessionInsertRequest build() {
            if (session == null) {
                throw new IllegalStateException("Must specify a valid session");
            }
            return new SessionInsertRequest(this);
        }
    }
}
