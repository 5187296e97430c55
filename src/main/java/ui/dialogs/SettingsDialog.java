/*
 * Wraps an AlertDialog with three switches. Switch one sets the Analytics opt-out, switch two is
 * the inverse of the Analytics disabled flag, and switch three is SettingsStore's time mode.
 * Turning switch one on stores the other two states in SettingsStore and turns them off; turning
 * it off by hand restores them. Turning either of the others on turns switch one off. Each checked
 * change writes its setting and calls the listener's onSettingsChanged, while clicks only log
 * events.
 */
package ui.dialogs;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.base.StringDecoder;
import app.speech2.Analytics;
import app.workout.WorkoutManager;
import app.util.EventLogger;

import app.settings.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

public class SettingsDialog implements  View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private AlertDialog dialog;

    private OnSettingsChangedListener listener;

    private Context context;
    private SwitchCompat switchOne;
    private SwitchCompat switchTwo;
    private SwitchCompat switchThree;

    private final String prefKeyA = StringDecoder.decode("","");
    private final String prefKeyB = StringDecoder.decode("","");

    /**
     * True for direct changes to switch one. Switches two and three lower it briefly, so that
     * turning switch one off on their behalf skips the restore step.
     */
    private boolean ignoreCheckChange = true;


    public SettingsDialog(Context context){
        this.context = context;


        AlertDialog.Builder builder = new ThemedDialogBuilder(context);

        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_settings, null);

        switchOne = dialogView.findViewById(ViewIds.switch_one);
        switchTwo = dialogView.findViewById(ViewIds.switch_two);
        switchThree = dialogView.findViewById(ViewIds.switch_three);
        LinearLayout offMessage = dialogView.findViewById(ViewIds.off_message_layout);

        if(WorkoutManager.getInstance().getCalendar(context).isEmpty()){
            offMessage.setVisibility(View.GONE);
        }


        //when switch one is SET then switch two and three should be set false.
        boolean switchOn = Analytics.isOptedOut(context);
        boolean autoPause = !Analytics.getInstance().isDisabled(context.getApplicationContext());
        boolean timeMode = SettingsStore.INSTANCE.isTimeMode();


        // Initial states are set before any listener is attached, so building the dialog writes no
        // settings and fires no callbacks.
        switchOne.setChecked(switchOn);
        switchTwo.setChecked(autoPause);
        switchThree.setChecked(timeMode);


        switchOne.setOnClickListener(this);
        switchTwo.setOnClickListener(this);
        switchThree.setOnClickListener(this);


        switchOne.setOnCheckedChangeListener(this);
        switchTwo.setOnCheckedChangeListener(this);
        switchThree.setOnCheckedChangeListener(this);


        builder.setView(dialogView);
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Skips dismissing a dialog that is missing or already closed; exceptions are
                    // printed rather than thrown.
                    if (null == SettingsDialog.this.dialog || !SettingsDialog.this.dialog.isShowing()) {
                        return;
                    }
                    SettingsDialog.this.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onDismiss();
                }
            }
        });


        this.dialog=builder.create();
    }

    public void setListener(OnSettingsChangedListener listener){
        this.listener = listener;
    }

    public void showDialog() {


        try {
            Dialog dialog = this.dialog;
            // Shows the dialog only if it is not already showing, but logs the event on every
            // call.
            if (dialog!=null && !dialog.isShowing()) {
                this.dialog.show();
            }
            EventLogger.logEvent(context,StringDecoder.decode("",""),StringDecoder.decode("",""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();


        if(id == ViewIds.switch_one ) {

            Analytics.setOptedOut(context,isChecked);
            if (ignoreCheckChange) {
                // Example: with two and three both on, turning one on saves true and true.
                // Unchecking each then runs their handlers, which disable analytics and time mode,
                // so one tap calls the listener three times.
                if (isChecked) {
                    SettingsStore prefs = SettingsStore.INSTANCE;
                    prefs.saveSwitchTwoState(switchTwo.isChecked());
                    prefs.saveSwitchThreeState(switchThree.isChecked());

                    switchTwo.setChecked(false);
                    switchThree.setChecked(false);
                } else {
                    SettingsStore prefs = SettingsStore.INSTANCE;
                    boolean switchTwoChecked = prefs.getSavedSwitchTwoState();
                    boolean switchThreeChecked = prefs.getSavedSwitchThreeState();
                    switchTwo.setChecked(switchTwoChecked);
                    switchThree.setChecked(switchThreeChecked);
                }
            }
            // Reset here so the flag is true again after every path through this branch.
            ignoreCheckChange = true;
        }


        else if(id == ViewIds.switch_two){
            if(isChecked) {
                // Lowering the flag makes switch one's handler update only the opt-out, without
                // restoring saved states over the choice just made. If switch one is already off,
                // setChecked changes nothing and no callback runs.
                ignoreCheckChange = false;
                switchOne.setChecked(false);
                ignoreCheckChange = true;
            }

            Analytics.getInstance().setDisabled(context.getApplicationContext(),!isChecked);
        }

        else if(id == ViewIds.switch_three){

            if(isChecked) {
                ignoreCheckChange = false;
                switchOne.setChecked(false);
                ignoreCheckChange = true;
            }
            SettingsStore prefs =  SettingsStore.INSTANCE;
            prefs.setTimeMode(isChecked);

        }


        if(listener!=null){
            listener.onSettingsChanged();
        }
        }


    @Override
    public void onClick(View v)
    {


        // The cast relies on this listener being registered only on the three switches.
        SwitchCompat toggleButton = (SwitchCompat) v;
        int id = v.getId();
        boolean isChecked = toggleButton.isChecked();

        // Clicks only log which switch was tapped; the settings themselves change in
        // onCheckedChanged.
        if (id == ViewIds.switch_one) {
            EventLogger.logEvent(context,StringDecoder.decode("",""));
        } else if (id == ViewIds.switch_three) {
            EventLogger.logEvent(context,StringDecoder.decode("",""));
        } else if (id == ViewIds.switch_two) {
           EventLogger.logEvent(context,StringDecoder.decode("",""));
        }

    }


    public interface OnSettingsChangedListener {
        void onSettingsChanged();
        void onDismiss();
    }
}
