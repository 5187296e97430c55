/*
 * Dialog fragment that shows a randomly chosen rating message with an icon and rate, close,
 * not-now and feedback controls, sized as a fraction of the screen. show logs an event and opens
 * the dialog only when it is not already showing. Each click logs an event and forwards to the
 * RatingListener set by the caller. Rate and not-now also dismiss the dialog, and every dismissal
 * is reported through listener.dismiss.
 */
package ui.dialogs;

import config.BuildFlags;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import app.base.StringDecoder;
import app.countdown.LanguageChecker;
import app.util.EventLogger;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Random;

/*
* Dialog that asks the user to rate the app or to send feedback.
* */
public class RatingDialogFragment extends DialogFragment implements View.OnClickListener {

   public static final String tagName = StringDecoder.decode("","");

   /**
    * Static, so the debug message cycle carries over between dialog instances; show advances it
    * and onCreateView reads it.
    */
   public  static int cycleIndex = 0;
    public RatingListener listener;


    private int dialogWidth;
    private int dialogHeight;

    private ArrayList<Integer> imageIds = new ArrayList<>();





    private void initViews(View v) {
        //your view initialization goes here
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {

        if(BuildFlags.DEBUG) {
            // In debug builds each show call moves to the next index and wraps from 5 back to 0,
            // so indices 0 to 5 appear in turn.
            cycleIndex++;
            if (cycleIndex >= 6) {
                cycleIndex = 0;
            }
        }


        // This parses as a null manager, or a dialog that exists and is showing; a repeat call on
        // an open dialog returns before logging or showing again.
        if (fragmentManager == null || getDialog() != null && getDialog().isShowing()) {
            return;
        }

        // Exceptions from logging or from super.show are caught and printed, so a failed show
        // leaves the dialog closed instead of propagating.
        try {
            EventLogger.logEvent(getActivity(), StringDecoder.decode("",""),StringDecoder.decode("",""));
            super.show(fragmentManager, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void prepareLayout() {
        if (!isAdded()) {
            return;
        }
    }

    public void setListener(RatingListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The list is not cleared here, so a second onCreateView on the same instance appends
        // these entries again.
        imageIds.add(StringIds.rating_message_1);
        imageIds.add(StringIds.rating_message_2);
        imageIds.add(StringIds.rating_message_3);
        imageIds.add(StringIds.rating_message_4);
        imageIds.add(StringIds.rating_message_5);
        imageIds.add(StringIds.rating_message_6);

        // The seventh message joins the pool only when LanguageChecker reports the default
        // language, so the random pick spans 6 or 7 entries.
        if(LanguageChecker.isDefaultLanguage(getContext())){
            imageIds.add(StringIds.rating_message_7);
        }





        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        // The size is computed once per instance and then reused. A 1080x1920 screen gives
        // 945x1344; at 480 pixels wide or less the larger fractions apply, so 480x800 gives
        // 432x720.
        if (dialogHeight == 0 || dialogWidth == 0) {
            dialogWidth = (displayWidth * 7) / 8;
            dialogHeight = (displayHeight * 70) / 100;
            if (displayWidth <= 480) {
                dialogWidth = (displayWidth * 9) / 10;
                dialogHeight = (displayHeight * 90) / 100;
            }
        }
        View v = null;
        int layoutId = LayoutIds.dialog_rating;
        try {
            v = LayoutInflater.from(getActivity()).inflate(layoutId, container);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (v != null) {
            RelativeLayout medal_layout = v.findViewById(ViewIds.rating_layout);
            TextView message = v.findViewById(ViewIds.rating_message);


            // In debug builds the random index is replaced by the cycle index that show set.
            int index = new Random().nextInt(imageIds.size());
            if(BuildFlags.DEBUG) {
                index = cycleIndex;
            }
            message.setText(getString(imageIds.get(index)));

            ImageView imageView = v.findViewById(ViewIds.rating_image);


            v.findViewById(ViewIds.rate_button).setOnClickListener(this);
            v.findViewById(ViewIds.close_button).setOnClickListener(this);
            v.findViewById(ViewIds.not_now_button).setOnClickListener(this);

            TextView openGmail = v.findViewById(ViewIds.feedback_text);
            // setFlags replaces every paint flag with underline alone, which is why anti-aliasing
            // is turned back on right after.
            openGmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//Set underline line for send feedback

            openGmail.getPaint().setAntiAlias(true);
            openGmail.setOnClickListener(this);


            try {
                imageView.setImageResource(DrawableIds.rating_icon);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            //set dialog width and height
            medal_layout.getLayoutParams().width = dialogWidth;
            // The pixel size computed above is applied to the root layout's params, not to the
            // dialog window.
            medal_layout.getLayoutParams().height = dialogHeight;

            initViews(v);
            prepareLayout();
            //set dialog style
            getDialog().getWindow().setBackgroundDrawableResource(StyleIds.dialog_background);
            // Window features must be requested before content is added to the window, which
            // DialogFragment does after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }
        return v;
    }


    @Override
    public void dismiss() {
        // Routing dismiss through the state-loss variant lets it proceed even after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Dismiss only while the dialog is showing
        try {
            // A dialog that was never shown or is already closed is left untouched, so repeated
            // dismiss calls return without effect.
            if (getDialog() == null || !getDialog().isShowing()) {
                return;
            }
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }


        int id = v.getId();
        // Rate reports onRate(true) and not-now reports onRate(false). Both then dismiss, which
        // leads to onDismiss and listener.dismiss.
        if (id == ViewIds.rate_button) {
            EventLogger.logEvent(getActivity(),StringDecoder.decode("",""));
            if (listener!=null){
                listener.onRate(true);
            }
            dismiss();
        } else if (id == ViewIds.close_button) {
            EventLogger.logEvent(getActivity(),StringDecoder.decode("",""));
            if (listener!=null){
                listener.onClose();
            }
        } else if (id == ViewIds.feedback_text) {
            EventLogger.logEvent(getActivity(),StringDecoder.decode("",""));
            if (listener!=null){
                listener.onFeedback();
            }

        }
        else if (id == ViewIds.not_now_button) {
            EventLogger.logEvent(getActivity(),StringDecoder.decode("",""));
            if (listener!=null){
                listener.onRate(false);
            }
            dismiss();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener hears about every dismissal, including those from the rate and not-now
        // buttons, before the fragment's own handling runs.
        if (listener!=null){
            listener.dismiss();
        }
        super.onDismiss(dialog);
    }

    /*
    These are the actions taken depending on click type
    * */
    public interface RatingListener {
        void onFeedback();

        void onRate(boolean isRate);

        void onClose();

        void dismiss();
    }

}
