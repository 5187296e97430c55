package pi;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that an activity hosts one at a time (tabs, workout and plan steps): a page
 * reports to its host through {@link Listener} with an {@link Event}.
 */
public abstract class PageFragment extends Fragment {

    public static class Event {
        public int type;
        public Object data;
        public int value;
    }

    public interface Listener {
        void onFragmentEvent(Event event);
    }

    protected Listener listener;
    protected Event event = new Event();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected void postState(int type, Object data) {
        if (listener != null) {
            event.type = type;
            event.data = data;
            listener.onFragmentEvent(event);
        }
    }

    /** Tags the page with a text argument that {@link #getExtra} reads back. */
    public void putExtra(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(key, value);
    }

    public String getExtra(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getString(key);
    }

    public boolean handleBack() {
        return false;
    }

    public abstract String getScreenName();
}
