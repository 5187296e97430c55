/*
 * Builds a list of completed plan sessions for the saved plan level. The sessions are loaded once
 * while the view is created, reversed in place, and handed to a RecyclerView adapter that shows
 * each one as a two-line item: week and day on top, date and time below. An empty-state text shows
 * instead when nothing was loaded. The list isn't reloaded while the view lives, so newly done
 * sessions appear only when the view is recreated.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.fragments.TitledFragment;
import app.timeline2.Session;
import app.util.LocalDataCleaner;
import bj.PlanStore;
import steptracker.stepcounter.pedometer.R;

/**
 * The walking plan's history (ContainerActivity type 8, the plan calendar's History menu): the
 * plan days done at the saved plan level, newest first, each with its week, day and date.
 */
public class StepTrackerFragment extends TitledFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_history, container, false);
        Context context = inflater.getContext();
        // The load runs on the thread that creates the view, the main thread.
        List<Session> sessions = LocalDataCleaner.loadSessions(context, PlanStore.getPlanLevel(context), null, null);
        // Collections.reverse changes the list loadSessions returned, and the adapter keeps that
        // same list.
        Collections.reverse(sessions);
        RecyclerView list = view.findViewById(R.id.rv_plan_history);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new SessionAdapter(sessions));
        // The list and the empty text both stay in the layout; only the text's visibility is
        // switched, and only here.
        view.findViewById(R.id.tv_plan_history_empty).setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // A null context gives an empty title instead of a crash.
        return context == null ? "" : context.getString(R.string.plan_menu_history);
    }

    @Override
    public int getTitleResId() {
        return R.string.plan_menu_history;
    }

    @Override
    public String getScreenName() {
        return "PlanHistory";
    }

    /**
     * Keeps the list it is given and never calls a notify method, so later changes to that list
     * aren't signalled to the RecyclerView.
     */
    private static class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {
        private final List<Session> sessions;

        SessionAdapter(List<Session> sessions) {
            this.sessions = sessions;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Session session = sessions.get(position);
            Context context = holder.itemView.getContext();
            // The week is turned into a string before formatting, but the day is passed as its
            // getter returns it; each format string must accept the type it gets.
            holder.title.setText(context.getString(R.string.week_index, String.valueOf(session.getWeek()))
                    + " · " + context.getString(R.string.plan_day_index, session.getDay()));
            // getTime is read as epoch milliseconds and shown as a medium date with a short time
            // in the default locale. A new formatter is made on each bind.
            holder.date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(session.getTime())));
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }

        /**
         * Uses the platform's two-line row, with text1 for the title and text2 for the date.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView date;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(android.R.id.text1);
                date = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
