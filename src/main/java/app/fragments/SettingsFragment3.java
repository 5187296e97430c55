/*
 * Shows a list of text-to-speech settings and carries out the one that is tapped. onCreateView
 * inflates the layout, and setupList fills items through buildItems and hands them to a
 * DashboardAdapter that reports clicks back to onItemClick. Each row stores a CardType2 ordinal as
 * its level, and onItemClick turns that back into the card to pick the action, reaching the speech
 * engine through the TtsManager singleton. When the boolean argument read in onCreate is set, TTS
 * is started with a one-shot pending action that speaks a test phrase. After a language is picked,
 * the rows are rebuilt so the summary shows the new voice.
 */
package app.fragments;

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import app.base.StringDecoder;

import app.speech2.TtsManager;

import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;

import app.util.LogUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;

public class SettingsFragment3 extends TitledFragment implements OnItemClickListener {

    RecyclerView recyclerView;
    DashboardAdapter adapter;

    View emptyView;
    /**
     * Shared by the adapter and onItemClick, so a clicked position indexes the same list that
     * buildItems refills in place.
     */
    List<ChoiceItem> items = new ArrayList<>();
    boolean fromNotification = false;

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.rv_dashboard);
    }

    /**
     * Clears and refills the given list with six rows in a fixed order. Each row has choice mode
     * 6, an icon resource as its group id and a CardType2 ordinal as its level. The fragment must
     * be attached, because strings are read through getContext().
     */
    private void buildItems(List<ChoiceItem> items) {

        Context context = getContext();
        items.clear();

        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setTitle(context.getString(R.string.test_text_to_speech));
            item.setLevel(CardType2.TEST_SPEECH.ordinal());
            item.setGroupId(R.drawable.ic_tts);
            items.add(item);
        }
        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setTitle(context.getString(R.string.reset_config));
            item.setLevel(CardType2.RESET_CONFIG.ordinal());
            item.setGroupId(R.drawable.ic_settings);
            // The summary shows the stored language preference from TtsManager.
            item.setSummary(TtsManager.getLanguagePref(context));
            items.add(item);
        }
        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setTitle(context.getString(R.string.download_tts));
            item.setLevel(CardType2.DOWNLOAD_ENGINE.ordinal());
            item.setGroupId(R.drawable.ic_download);
            items.add(item);
        }
        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setGroupId(R.drawable.ic_language);
            item.setTitle(context.getString(R.string.choose_language));
            item.setLevel(CardType2.CHOOSE_LANGUAGE.ordinal());
            String voicePref = TtsManager.getVoicePref(context);
            // An empty voice preference means none was picked, so the engine default label is
            // shown.
            if (voicePref.equals("")) {
                item.setSummary(getString(R.string.engine_default));
            }
            else {
                // The preference is split on a decoded separator into a language and an optional
                // country. For example, the parts en and US give the display names of English and
                // United States in the UI locale, joined by another decoded string.
                String[] split = voicePref.split(StringDecoder.decode("", ""));
                Locale app = getResources().getConfiguration().locale;
                if (split.length == 1) {
                    item.setSummary(new Locale(split[0]).getDisplayLanguage(app));
                }
                else if (split.length > 1) {
                    Locale locale = new Locale(split[0], split[1]);
                    item.setSummary(locale.getDisplayLanguage(app) + StringDecoder.decode("", "") + locale.getDisplayCountry(app));
                }
                else {
                    // Reached when the preference holds nothing but separators, because split then
                    // drops every empty part; the raw text is shown instead.
                    item.setSummary(voicePref);
                }
            }
            items.add(item);
        }
        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setTitle(context.getString(R.string.dump_data));
            item.setLevel(CardType2.INSTALL_DATA.ordinal());
            item.setGroupId(R.drawable.ic_install);
            items.add(item);
        }
        {
            ChoiceItem item = new ChoiceItem();
            item.setChoiceMode(6);
            item.setTitle(context.getString(R.string.open_tts_settings));
            item.setLevel(CardType2.TTS_SETTINGS.ordinal());
            item.setGroupId(R.drawable.ic_preferences);
            items.add(item);
        }
    }

    /**
     * Builds a new adapter on each call. The empty view is hidden because buildItems always adds
     * rows.
     */
    private void setupList() {
        Context context = getContext();
        emptyView.setVisibility(View.GONE);
        buildItems(items);
        adapter = new DashboardAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(context));

        if (fromNotification) {
            showAccountDialog();
        }
    }

    /**
     * Starts the TTS engine and installs a pending action that speaks the test phrase once and
     * then clears itself. Nothing is spoken here; speech happens only when something runs
     * pendingAction.
     */
    private void showAccountDialog() {
        Context context = getContext();
        LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
        TtsManager.getInstance(context).initTts();
        TtsManager.getInstance(context).pendingAction = new TtsManager.PendingAction() {
            @Override
            public void run() {
                // The fragment may be detached by the time the action runs. A null context then
                // skips speaking and leaves the action in place.
                Context ctx = getContext();
                if (ctx == null) {
                    return;
                }
                TtsManager.getInstance(ctx)
                                .speak(ctx.getString(R.string.test_text_to_speech_content));
                TtsManager.getInstance(ctx).pendingAction = null;
            }
        };
    }

    /**
     * Rows are rebuilt inside the same list the adapter holds, so notifyDataSetChanged is enough
     * and no new adapter is needed.
     */
    private void reloadItems() {
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.tts_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, fromNotification stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromNotification = bundle.getBoolean(StringDecoder.decode("", ""), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_settings, container,
                false);
        bindViews(view);
        setupList();

        return view;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object data) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        ChoiceItem item = items.get(position);

        // Maps the stored ordinal back to its card. Any card other than NONE is logged by name
        // before its action runs.
        CardType2 card = CardType2.fromIndex(item.getLevel());

        Context context = getActivity();
        if (card != CardType2.NONE) {
            LogUtils.logFullAlt(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""), card.name(), null);
        }
        switch (card) {
            case TEST_SPEECH:
                TtsManager.getInstance(context)
                                .speak(context.getString(R.string.test_text_to_speech_content));
                break;
            case RESET_CONFIG:
                // The config screen is requested with a true flag, and then killProcess ends the
                // current process, so no later step of this method runs in it.
                TTSConfigActivity.startTtsConfig(context, true);
                Process.killProcess(Process.myPid());
                System.exit(0);
                break;
            case DOWNLOAD_ENGINE:
                TtsManager.openPlayStore(context);
                break;
            case CHOOSE_LANGUAGE:
                //show in dialog
                TtsManager.getInstance(context)
                                .chooseLanguage(context, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Uses the fragment's current context, which may be gone
                                        // by the time the dialog is answered.
                                        Context ctx = getContext();
                                        if (ctx == null) {
                                            return;
                                        }
                                        // Only the application context is kept, and only weakly,
                                        // for the pending action, which can run after this dialog
                                        // and fragment are gone.
                                        WeakReference<Context> contextRef = new WeakReference<>(
                                                        ctx.getApplicationContext());
                                        // After a choice the engine is stopped and started again;
                                        // the pending action then speaks the test phrase once and
                                        // clears itself.
                                        TtsManager.getInstance(ctx)
                                                        .stopTts();
                                        TtsManager.getInstance(ctx)
                                                        .initTts();
                                        TtsManager.getInstance(ctx).pendingAction = new TtsManager.PendingAction() {
                                            @Override
                                            public void run() {
                                                Context ctx = contextRef.get();
                                                if (ctx == null) {
                                                    return;
                                                }
                                                TtsManager.getInstance(ctx)
                                                                .speak(ctx.getString(R.string.test_text_to_speech_content));
                                                TtsManager.getInstance(ctx).pendingAction = null;
                                            }
                                        };

                                        // Refreshes the language row's summary from the newly
                                        // stored preference.
                                        reloadItems();
                                    }
                                });
                break;
            case INSTALL_DATA:
                TtsManager.openInstallData(context);
                break;
            case TTS_SETTINGS:
                TtsManager.openTtsSettings(context);
                break;
            default:
                break;
        }
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getTitleResId() {
        return R.string.tts_settings;
    }
}
