/*
 * Keeps the host context as an EventListener from onAttach until onDetach, so subclasses can hand
 * Event objects to it. Attaching to a context that does not implement EventListener throws a
 * RuntimeException.
 */
package app.fragments;

import app.base.StringDecoder;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseCallbackFragment extends Fragment {

    protected EventListener listener;
    protected Event state = new Event();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EventListener) {
            listener = (EventListener) context;
        } else {
            throw new RuntimeException(context.toString() + StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the departed host remains after detaching.
        listener = null;
    }

    public static class Event {
        public int type;
        public Object payload;
    }

    public interface EventListener {
        void onResult(Event event);
    }

    public boolean canGoBack() {
        return false;
    }

}
