/*
 * Builds styled MaterialDialog builders and a hidden options menu. Every builder here starts from
 * createBuilder, which sets the shared typefaces and colors. showOptionsDialog builds a list whose
 * entries depend on eventCount, the soft-mode setting and ApiLevelCheck.isActive. It dispatches a
 * tapped entry by comparing its text to decoded labels, then toggles settings, opens the settings
 * dialogs or sets up ad test tools. isDialogShowing and dismissDialogs walk the activity's support
 * fragments to find dialog fragments that are showing.
 */
package app.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.base.StringDecoder;
import app.constants.Constants;
import app.popup.RecyclerPopup;
import ads.policy.DigestHelper;
import app.compat.ApiLevelCheck;
import app.font.FontManager;

public class DialogUtils {

    /**
     * Callback that showListMenu hands to RecyclerPopup.
     */
    public interface SelectionListener {
        void onSelected(int selectedIndex);
    }

    private static final String TAG= StringDecoder.decode("", "");
    /**
     * Package-private way into the ad-id view dialog; the options menu opens it through this
     * method.
     */
    static MaterialDialog.Builder newDialog(Context context) {
        return newBaseDialog(context);
    }

    /**
     * Matches only DialogFragments whose tag equals the given tag and whose dialog is showing; a
     * null activity or any exception yields false.
     */
    public static boolean isDialogShowing(FragmentActivity ac, String tag) {
        if (ac == null) return false;
        try {
            FragmentManager fm = ac.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment f : fragments) {
                if (f instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment) f;
                    if (dialogFragment.getTag() != null && dialogFragment.getTag().equals(tag)) {
                        Dialog dialog = dialogFragment.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls dismiss on each showing dialog owned by a DialogFragment; fragments with no created
     * dialog are skipped, and exceptions are printed and ignored.
     */
    public static void dismissDialogs(FragmentActivity ac) {
        if (ac != null) {
            try {
                FragmentManager fm = ac.getSupportFragmentManager();
                List<Fragment> fragments = fm.getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof DialogFragment) {
                        Dialog dialog = ((DialogFragment) f).getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The H and G dialogs differ only in their custom view, boolean settings against integer
     * settings; the true flag wraps that view in a scroll view.
     */
    public static MaterialDialog.Builder newHDialog(Context context) {
        MaterialDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.customView(BoolSettingsView.buildView(context), true);
        return dialogBuilder;
    }

    public static MaterialDialog.Builder newGDialog(Context context) {
        MaterialDialog.Builder builder = createBuilder(context);
        builder.customView(IntSettingsView.buildView(context), true);
        return builder;
    }

    private static MaterialDialog.Builder newBaseDialog(Context context) {
        MaterialDialog.Builder builder = createBuilder(context);
        builder.customView(AdIdProvider.buildView(context), true);
        return builder;
    }

    /**
     * eventCount only decides whether a soft-mode entry appears, and that entry's label is chosen
     * from the current soft-mode setting; the positive button just dismisses.
     */
    public static MaterialDialog.Builder showOptionsDialog(Context activityContext, int eventCount) {
        MaterialDialog.Builder builder = createBuilder(activityContext);
        builder.title(StringDecoder.decode("", "")).positiveText(StringDecoder.decode("", ""));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        // Several entries appear only when ApiLevelCheck.isActive() is false; the handler matches
        // labels, not positions, so the list can change length without breaking dispatch.
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(StringDecoder.decode("", ""));
        if (eventCount > 0) {
            if (AppSettings.isForceUseSoft(activityContext))
                items.add(StringDecoder.decode("", ""));
            else
                items.add(StringDecoder.decode("", ""));
        }

        items.add(StringDecoder.decode("", ""));

        if (!ApiLevelCheck.isActive())
            items.add(StringDecoder.decode("", ""));

        items.add(StringDecoder.decode("", ""));

        items.add(StringDecoder.decode("", ""));
        if (!ApiLevelCheck.isActive())
            items.add(StringDecoder.decode("", ""));

        if (!ApiLevelCheck.isActive()) {
            items.add(StringDecoder.decode("", ""));
            items.add(StringDecoder.decode("", ""));
        }

        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
                      @Override
                      public void onSelection(final MaterialDialog dialog, View itemView, int which, CharSequence charSequence) {
                          // Setting changes and nested dialogs use the dialog's context, while the
                          // ad-tool branches use activityContext from the enclosing call.
                          final Context context = dialog.getContext();
                          String selectedItem = charSequence.toString();
                          if (StringDecoder.decode("", "").equals(selectedItem)) {
                              AppSettings.setForceUseSoft(context, true);
                          } else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              AppSettings.setForceUseSoft(context, false);
                          } else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              newDialog(context).show();
                          } else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              // Flips a static flag in Constants and shows its new value in a
                              // toast.
                              Constants.debugToggle = !Constants.debugToggle;
                              Toast.makeText(context, StringDecoder.decode("", "")+Constants.debugToggle, Toast.LENGTH_SHORT).show();
                          } else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              newHDialog(context).show();
                          } else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              newGDialog(context).show();
                          } else if (StringDecoder.decode("", "").equals(selectedItem)
                                  || StringDecoder.decode("", "").equals(selectedItem)) {
                              // these items have no action
                          } else if(StringDecoder.decode("", "").equals(selectedItem)){
                              AppSettings.clearOldVersionData(context);
                              CoordFormat.refreshDayBroadcast(context);
                          } else if (StringDecoder.decode("", "").equals(selectedItem)){
                              // Only turns sequential picking off, and nothing in this menu turns
                              // it back on, so AssetTextPicker falls back to its random scan.
                              Constants.sequentialPick=false;
                          }
                          else if (StringDecoder.decode("", "").equals(selectedItem)) {
                              try {
                                  ArrayList<String> testDeviceIDs = new ArrayList<>();
                                  // The test device ID is the uppercase hex digest of the
                                  // Settings.Secure value read here; it is registered with
                                  // AdSettings and with the MobileAds request configuration before
                                  // initialization.
                                  String android_id = Settings.Secure.getString(activityContext.getContentResolver(), StringDecoder.decode("", ""));
                                  String deviceId = new DigestHelper().digestHex(android_id).toUpperCase();

                                  testDeviceIDs.add(deviceId);
                                  AdSettings.setTestMode(true);//for facebook ads
                                  AdSettings.addTestDevice(deviceId);
                                  RequestConfiguration configuration =
                                          new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIDs).build();
                                  MobileAds.setRequestConfiguration(configuration);

                                  // The ad inspector is opened from the completion callback, after
                                  // initialization has finished; a close error is logged only when
                                  // AppSettings.isNotRestricted() holds.
                                  OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
                                      @Override
                                      public void onInitializationComplete(InitializationStatus initializationStatus) {
                                          MobileAds.openAdInspector(activityContext, new OnAdInspectorClosedListener() {
                                              @Override
                                              public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                                                  if(adInspectorError!=null){
                                                      if(AppSettings.isNotRestricted()){
                                                          Log.e(StringDecoder.decode("", ""),StringDecoder.decode("", "")+adInspectorError.getMessage());
                                                      }
                                                  }
                                              }
                                          });
                                      }
                                  };
                                  MobileAds.initialize(activityContext, listener);
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                          else if (StringDecoder.decode("", "").equals(selectedItem)){
                              // A second isActive check guards this branch, and the SDK and
                              // tracker use the application context; a thrown exception shows a
                              // failure toast, and the initialize callback shows a toast only when
                              // it fails.
                              if(!ApiLevelCheck.isActive()){
                                  try {
                                      final Context appContext = activityContext.getApplicationContext();

                                      AppLovinSdk sdk = AppLovinSdk.getInstance(appContext);

                                      if (0 != 0) {
                                          return;
                                      }
                                      Toast.makeText(appContext, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                                      //调用初始化方法
                                      ads.interstitial.AppLovinTracker.initialize(appContext, StringDecoder.decode("", ""), isSuccess -> {
                                          if(isSuccess){

                                          }else{
                                              Toast.makeText(appContext, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                                          }
                                      });

                                  } catch (Exception e) {
                                      e.printStackTrace();
                                      Toast.makeText(activityContext, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                                  }
                              }
                          }
                      }
                  }
            );
        return builder;
    }

    /**
     * Passes the labels, current index and listener to RecyclerPopup and shows it at anchorView.
     */
    public static void showListMenu(Context context, View anchorView, String[] itemLabels, int currentIndex, SelectionListener listener) {
        RecyclerPopup recyclerPopup = new RecyclerPopup(context, anchorView, itemLabels, currentIndex,-1, listener);
        recyclerPopup.show();
    }

    /**
     * Applies the two FontManager typefaces and the background, content and title colors from
     * resources.
     */
    public static MaterialDialog.Builder createBuilder(Context context) {
        return new MaterialDialog.Builder(context).typeface(FontManager.getInstance().getPrimaryTypeface(context), FontManager.getInstance().getSecondaryTypeface(context))
                .backgroundColorRes(R.color.dialog_background_base)
                .contentColorRes(R.color.dialog_content_text).titleColorRes(R.color.dialog_title_text);
    }

    /**
     * Uses the message-box layout with no scroll wrapper.
     */
    public static MaterialDialog.Builder createLayoutDialog(Context context){
        return createBuilder(context).customView(R.layout.viewex_messagebox, false);
    }

    /**
     * Confirming starts a thread that throws a RuntimeException carrying msg; nothing on that
     * thread catches it, so it reaches the default uncaught-exception handler, while the negative
     * button only closes the dialog.
     */
    public static void showCrashDialog(Context context, String msg) {
        createBuilder(context).content(StringDecoder.decode("", "") + msg)
                .positiveText(R.string.action_ok).negativeText(R.string.do_cancle).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(StringDecoder.decode("", "") + msg);
                    }
                }).start();
            }
        }).show();
    }
}
