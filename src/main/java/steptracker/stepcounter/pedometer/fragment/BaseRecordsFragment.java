/*
 * Base for record pages that supply a title string and an icon drawable; isScrollable defaults to
 * false. onAttach requires the host context to implement OnFragmentInteractionListener, throwing
 * RuntimeException otherwise, and onDetach clears it. ListenerData is a mutable code and payload
 * pair passed through that listener.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

public abstract class BaseRecordsFragment extends Fragment {

    protected OnFragmentInteractionListener listener;
    protected ListenerData data = new ListenerData();

    @StringRes
    public abstract int getTitleRes();

    @DrawableRes
    public abstract int getIconRes();

    public boolean isScrollable() {
        return false;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) ctx;
        } else {
            throw new RuntimeException(ctx.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static class ListenerData {
        public int code;
        public Object payload;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(ListenerData data);
    }
}
