/*
 * Keeps one shared TextToSpeech engine for the app. It picks the stored engine package, creates
 * the engine lazily, sets its language once it reports ready, speaks text, and walks the user
 * through choosing an engine and checking voice data with dialogs and activity results. On the
 * speech path, start or speakText calls initTts, which builds the engine with InitListener and,
 * before engineReady, shows a progress dialog driven by ProgressTask on its own thread. onInit
 * works on a background thread under lock, then sets initDone and runs pendingAction on the UI
 * thread. On the engine check path, checkTtsData launches a data check whose result returns
 * through onActivityResult to handleEngineResult, which stores a JSON voice list in the voice
 * config that chooseLanguage later reads. The engine, lock, progress fields, engineReady flag and
 * the TtsPreferences singleton are shared across these paths, and getInstance must be given a
 * context before anything else is used.
 */
package app.speech2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.callback.StringCallback;
import app.callback.TtsEngineResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.LocaleUtils;

public class TtsManager implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Package-private switch: when true, speakWithCallback returns at once and hands the text
	 * straight to its callback, and speakText returns without speaking.
	 */
	boolean disabled;

	public boolean enabled = true;

	private final int mode = 1;

	/**
	 * Consecutive failed speak calls in speakWithCallback; a success resets it to 0, and the
	 * engine is restarted only while it is below 1.
	 */
	private int retryCount = 0;

	/**
	 * Empty marker type passed through the speak and dialog methods.
	 */
	public static interface ResultCallback {}

	/**
	 * Process-wide singleton created by getInstance and set back to null by release.
	 */
	private static TtsManager instance;
	/**
	 * Weak, so a finished activity can still be collected; setContext replaces it, and every
	 * dialog or UI post is skipped when it yields null.
	 */
	private WeakReference<Activity> activityRef = null;
	/**
	 * Application context, used to build engines and check settings because it outlives any one
	 * activity.
	 */
	public Context appContext;
	/**
	 * Current engine. It is null before initTts and again after stopTts or the init dialog's
	 * Cancel shuts it down, and initTts treats null as the signal to build a new one.
	 */
	public TextToSpeech tts;
	/**
	 * Determinate startup dialog from showInitDialog; updateProgress writes into it and
	 * dismissLoading closes it.
	 */
	AlertDialog loadingDialog;
	/**
	 * Indeterminate spinner from showLoading; hideLoading closes it and sets it to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Activity opened by the missing-data dialog's positive button; set by start.
	 */
	private Class<?> activityClass = null;
	/**
	 * Set when initTts starts building an engine; onInit logs the elapsed whole seconds from it.
	 */
	private long startTime;
	/**
	 * Guards language setup in onInit against stop and shutdown in stopTts, so the same engine is
	 * never configured and torn down at once.
	 */
	private Object lock = new Object();
	Locale locale = Locale.getDefault();
	/**
	 * Set by markPending and cleared by each speakWithCallback; while it is true, onDone leaves
	 * audio focus held.
	 */
	private volatile boolean pendingSpeak = false;
	/**
	 * initTts creates this task and progressThread as a pair; stopTts, release and the init
	 * dialog's Cancel end them.
	 */
	private ProgressTask progressTask;
	private Thread progressThread;
	/**
	 * Null if the service lookup in the constructor failed.
	 */
	private AudioManager audioManager;

	/**
	 * Static, so isSpeaking can answer without an instance; utterance start sets it and done or
	 * error clears it.
	 */
	private static volatile boolean speaking;

	/**
	 * Records whether the last focus request was granted, so focus is requested and abandoned once
	 * per hold.
	 */
	private boolean focusHeld;

	/**
	 * Once true, initTts skips the init dialog, showLoading shows nothing, and checkData passes
	 * true as displayDialog; handleEngineResult success and showEngineDialog set it.
	 */
	public volatile boolean engineReady;

	/**
	 * Set by InitListener after onInit work ends, whether init succeeded or failed.
	 */
	public volatile boolean initDone;

	/**
	 * At most one deferred action, run on the UI thread after onInit; a later assignment replaces
	 * an earlier one.
	 */
	public PendingAction pendingAction;

	/**
	 * Read once when the class loads, so later preference changes are not seen until the process
	 * restarts.
	 */
	private static float volume = TtsPreferences.INSTANCE.getTtsVoiceVolume();

	/**
	 * Fakes startup progress. It steps toward 80 with growing delays, then, once cancelled, fills
	 * the rest to 100 in four quick steps and closes the dialog. Uncancelled timing is values 1–19
	 * at 1 s, 20–39 at 1.5 s, 40–59 at 2 s and 60–80 at 2.5 s: 19 + 30 + 40 + 52.5 = about 141.5 s
	 * to reach 80.
	 */
	private class ProgressTask implements Runnable
	{
		/**
		 * Ceiling of the slow phase; the last 20 points come only from the finishing steps.
		 */
		private final int maxProgress = 80;
		private int progress = 0;
		private volatile boolean cancelled = false;
		private int lastProgress = 0;

		/**
		 * Only sets a volatile flag, so the loop stops at its next check after the current sleep;
		 * calling it again has no further effect.
		 */
		public void cancel(boolean cancel)
		{
			this.cancelled = cancel;
		}

		@Override
		public void run()
		{
			try
			{
				// An interrupt before the first step returns without touching the dialog.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				while (progress < maxProgress && !cancelled)
				{
					// Incremented before the sleep, so the delay bracket is chosen by the new
					// value.
					progress++;

					if (progress < 20)
					{
						Thread.sleep(1000);
					}
					else if (progress >= 20 && progress < 40)
					{
						Thread.sleep(1500);
					}
					else if (progress >= 40 && progress < 60)
					{
						Thread.sleep(2000);
					}
					else
					{
						Thread.sleep(2500);
					}

					// Fetched on every tick because the activity may be gone; the update is then
					// skipped.
					Activity activity = TtsManager.this.getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateProgress(progress);
							}
						});
					}

					// Kept so the finishing step size is computed from where the slow phase
					// stopped.
					lastProgress = progress;
				}

				// Three steps each add a quarter of the distance from lastProgress to 100, with
				// integer division, and the fourth jumps to 100. Cancelled at 30: (100-30)/4 = 17,
				// giving 47, 64, 81, then 100.
				if (cancelled)
				{
					for (int i = 0; i < 4; i++)
					{
						if (i < 3)
						{
							// Uses lastProgress, not progress, so all three steps are the same
							// size.
							progress = progress + (100 - lastProgress) / 4;
						}
						else
						{
							progress = 100;
						}

						Activity activity = TtsManager.this.getActivity();
						if (activity != null)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									updateProgress(progress);
								}
							});
						}

						// A 100 ms pause between steps so the fill is visible.
						Thread.sleep(100);
					}
				}

				// Reached after a cancel and also when the loop reaches 80 uncancelled, so the
				// dialog closes after about 141.5 s even if the engine never reports.
				updateProgress(100);
				dismissLoading();
			}
			catch (InterruptedException ex)
			{
				// Restores the interrupt flag; stopTts, release and the dialog's Cancel interrupt
				// this thread, and this path does not dismiss the dialog.
				Thread.currentThread().interrupt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the engine's init status and does all the follow-up work on a new thread, so the
	 * callback itself returns at once.
	 */
	private class InitListener implements TextToSpeech.OnInitListener
	{
		@Override
		public void onInit(final int status)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The progress animation is told to finish as soon as the engine answers,
					// whatever the status.
					if (progressTask != null)
					{
						progressTask.cancel(true);
					}
					if (status == TextToSpeech.SUCCESS)
					{
						try
						{
							if (tts != null)
							{
								boolean isSupportVoicePref;
								int languageAvailable;

								// Preferred language from preferences, turned into a Locale by
								// LocaleUtils.
								Locale locale = LocaleUtils.toLocale(TtsPreferences.INSTANCE.getVoiceLanguage());

								// Held for both the check and the setup, so stopTts cannot shut
								// the engine down between them.
								synchronized (lock) {
									languageAvailable = tts.isLanguageAvailable(locale);
									// Any of the three AVAILABLE codes counts as supported;
									// missing-data, unsupported and other codes take the English
									// fallback.
									switch (languageAvailable)
									{
										case TextToSpeech.LANG_AVAILABLE:
										case TextToSpeech.LANG_COUNTRY_AVAILABLE:
										case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
											isSupportVoicePref = true;
											break;
										default:
											isSupportVoicePref = false;
									}

									if (isSupportVoicePref)
									{
										tts.setLanguage(locale);

										tts.setSpeechRate(0.9f);
										tts.setPitch(1.0f);

										// Called with true only after a language has been applied;
										// stopTts and initTts call it with false.
										TtsSettings.get().update(appContext, true);

										// For this engine package, a supported preferred language
										// clears the data-not-installed flag, and the fallback
										// branch sets it.
										if (TextUtils.equals(getEnginePref(appContext), "com.samsung.SMT"))
										{
											TtsPreferences.INSTANCE.setTtsDataNotInstalled(false);
										}
									}
									else
									{
										// fall back to English when the preferred voice language is not available
										languageAvailable = tts.isLanguageAvailable(Locale.ENGLISH);
										// If English is also unavailable, no language, rate or
										// pitch is set and update is not called with true.
										switch (languageAvailable)
										{
											case TextToSpeech.LANG_AVAILABLE:
											case TextToSpeech.LANG_COUNTRY_AVAILABLE:
											case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
												tts.setLanguage(Locale.ENGLISH);

												tts.setSpeechRate(0.9f);
												tts.setPitch(1.0f);

												TtsSettings.get().update(appContext, true);
												break;
											default:
												break;
										}

										if (TextUtils.equals(getEnginePref(appContext), "com.samsung.SMT"))
										{
											TtsPreferences.INSTANCE.setTtsDataNotInstalled(true);
										}
									}
								}

								Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
								Analytics.getInstance().logEvent("TTS初始化", "成功");
								// Whole seconds by integer division: an init taking 4.7 s logs 4.
								Analytics.getInstance().logEvent("TTS初始化耗时", "" + ((System.currentTimeMillis() - startTime) / 1000));
							}
							else
							{
								Analytics.getInstance().logEvent("TTS初始化失败", "tts=" + "null");
							}

							// For this engine package, the current voice's features decide the
							// data-not-installed flag: any feature containing "notInstalled" sets
							// it true, otherwise false. The flag is written only when both the
							// voice and its features are non-null.
							if (TextUtils.equals(getEnginePref(appContext), "com.google.android.tts"))
							{
								if (tts != null)
								{
									Voice voice = null;
									try
									{
										// An OutOfMemoryError leaves voice null, which skips the
										// feature check.
										voice = tts.getVoice();
									}
									catch (OutOfMemoryError e)
									{
									}

									if (voice != null)
									{
										Set<String> features = voice.getFeatures();
										if (features != null)
										{
											boolean notInstalled = false;
											for (String feature : features)
											{
												if (feature != null && feature.contains("notInstalled"))
												{
													notInstalled = true;
													break;
												}
											}

											TtsPreferences.INSTANCE.setTtsDataNotInstalled(notInstalled);
										}
									}
								}
							}
						}
						catch (Exception e)
						{
							// Any exception is logged and the code still goes on to set initDone
							// and run the pending action.
							Analytics.getInstance().logEvent("TTS初始化失败", e.getClass() + " " + e.getMessage());
						}
					}
					else
					{
						Analytics.getInstance().logEvent("TTS初始化失败", "status=" + status);
					}
					// Set on every path, failure included, before the UI hand-off.
					initDone = true;
					Activity activity = TtsManager.this.getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Repeats the earlier cancel when the engine is not yet marked
								// ready.
								if (!engineReady)
								{
									if (progressTask != null)
									{
										progressTask.cancel(true);
									}
								}
								// Runs on the UI thread and only when an activity is available;
								// with no activity, the pending action is not run here.
								runPendingAction();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Speaks one string off the main thread and then waits. It can show a spinner before and, when
	 * showLoading is true, the heard/not-heard question after.
	 */
	private class SpeakTask extends AsyncTask<String, Void, Void>
	{
		private boolean showLoading;

		public SpeakTask(ResultCallback callback, boolean showLoading)
		{
			this.showLoading = showLoading;
		}

		/**
		 * params[0] is both the text and the utterance id. When no engine or settings are
		 * unavailable, it waits a fixed 3 s and then speaks anyway if an engine exists. A final
		 * 1.5 s sleep delays onPostExecute, so the follow-up dialog appears at least 1.5 s after
		 * speech starts.
		 */
		protected Void doInBackground(String... params)
		{
			if (params != null && params.length >= 1)
			{
				Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());

				// May return a freshly built engine whose init has not finished.
				TextToSpeech tts = initTts();
				if (tts != null && TtsSettings.get().isAvailable(appContext))
				{
					// The legacy speak overload takes parameters as strings, so volume is passed
					// as text under the "volume" key.
					HashMap<String, String> map = new HashMap();
					map.put("volume", "" + getVolume());
					map.put("utteranceId", params[0]);
					// Queue mode 0 is QUEUE_FLUSH, which drops anything already queued.
					tts.speak(params[0], 0, map);
					Log.v("TTSInit", "speak test tts text:" + params[0]);
				}
				else
				{
					try
					{
						// Fixed wait, after which speech is tried whether or not init has
						// completed.
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					HashMap<String, String> map = new HashMap();
					map.put("volume", "" + getVolume());
					map.put("utteranceId", params[0]);
					if (tts != null)
					{
						tts.speak(params[0], 0, map);
					}
				}
			}

			try
			{
				Thread.sleep(1500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// With showLoading false, nothing is shown after speaking.
			if (showLoading)
			{
				hideLoading();
				showNoVoiceDialog(null);
			}

			Log.v("testTTS", "hideLoading");
		}

		@Override
		protected void onPreExecute()
		{
			Log.v("testTTS", "showLoading");

			if (showLoading)
			{
				showLoading();
			}
		}
	}

	/**
	 * Single-method hook stored in pendingAction.
	 */
	public interface PendingAction
	{
		void run();
	}

	/**
	 * Reached only through getInstance. Any Exception or Error from the audio service lookup is
	 * caught, which leaves audioManager null.
	 */
	private TtsManager(Context context)
	{
		this.setContext(context);
		try
		{
			this.audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles a CHECK_TTS_DATA result. A pass result with a voice list is de-duplicated, checked
	 * against the UI language in dialog mode, possibly moved on to the next engine, and then
	 * stored as {"result":"success","data":...} in the voice config. Any other code stores
	 * {"result":"failed"}. It returns true only when voices are accepted. When it moves to the
	 * next engine it returns false now, and the real answer comes back later through
	 * onActivityResult.
	 */
	private boolean handleEngineResult(Activity activity, int resultCode, Intent data, boolean displayDialog)
	{
		boolean result = false;
		JSONObject jsonObject = new JSONObject();
		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
		{
			boolean isSupport = false;

			// Once the default engine has been checked, language matching is skipped and any
			// passing result is accepted.
			if (TtsPreferences.INSTANCE.isDefaultEngineChecked())
			{
				displayDialog = false;
			}

			TextToSpeech.EngineInfo engineInfo = null;
			// engineInfo is filled only in dialog mode with a valid index and is null otherwise.
			if (displayDialog && TtsSettings.get().engineIndex < TtsSettings.get().engines.size())
			{
				engineInfo = TtsSettings.get().engines.get(TtsSettings.get().engineIndex);
			}

			ArrayList<String> voices = (ArrayList) data.getSerializableExtra("availableVoices");

			// Returns before the voice config is written, so the previous config is kept.
			if (voices == null)
			{
				return false;
			}
			JSONArray availableVoices = new JSONArray();

			Locale configLocale = activity.getResources().getConfiguration().locale;

			for (String voiceInfo : voices)
			{
				if (voiceInfo == null)
				{
					continue;
				}

				// Splits on "-", for example "en-US" into ["en","US"].
				String[] voiceArray = voiceInfo.split("-");

				if (displayDialog)
				{
					// Only two-part entries can prove support. "en-US" under an en_GB UI matches
					// because both display languages are "English".
					if (voiceArray != null && voiceArray.length == 2)
					{
						Locale localeInfo = new Locale(voiceArray[0]);
						if (configLocale != null && TextUtils.equals(configLocale.getDisplayLanguage(), localeInfo.getDisplayLanguage()))
						{
							isSupport = true;
						}
					}
				}

				// Two entries are duplicates when they have the same number of parts and match on
				// the first part (one part) or the first two parts (more). "en-US-a" then
				// "en-US-b" keeps only the first, but "en-US" and "en-US-a" are both kept.
				boolean isUnique = true;

				try
				{
					for (int j = 0; j < availableVoices.length(); j++)
					{
						String cur = availableVoices.getString(j);
						String[] curArray = cur.split("-");
						if (curArray.length == voiceArray.length)
						{
							if (curArray.length == 1 && curArray[0].equals(voiceArray[0]))
							{
								isUnique = false;
								break;
							}

							if (curArray.length > 1 && (curArray[0].equals(voiceArray[0]) && curArray[1].equals(voiceArray[1])))
							{
								isUnique = false;
								break;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (isUnique)
				{
					availableVoices.put(voiceInfo);
				}
			}

			// Dialog mode rejects a result with no matching voice, no engine info, or the engine
			// with this one package name; all three cases try the next engine.
			if (displayDialog && (!isSupport || engineInfo == null || TextUtils.equals(engineInfo.name, "com.svox.pico")))
			{
				// A matching result from that engine is remembered and used only if every later
				// engine also fails.
				if (isSupport && engineInfo != null && TextUtils.equals(engineInfo.name, "com.svox.pico"))
				{
					TtsSettings.get().picoFallback = true;
					TtsSettings.get().picoLabel = engineInfo.label;
					TtsSettings.get().picoVoices = availableVoices;
				}

				isSupport = false;

				// Advances the shared index and launches the next check with request code 1002, so
				// its result re-enters this method through onActivityResult.
				if (TtsSettings.get().engineIndex < TtsSettings.get().engines.size() - 1)
				{
					++TtsSettings.get().engineIndex;
					EngineInfo engineInfo1 = TtsSettings.get().engines.get(TtsSettings.get().engineIndex);
					checkTtsData(activity, engineInfo1.name, true, true);
				}
				else if (TtsSettings.get().engineIndex == TtsSettings.get().engines.size() - 1)
				{
					if (TtsSettings.get().picoFallback)
					{
						isSupport = true;
						// Falls back to the remembered voices and rewrites the current list
						// entry's name and label to that engine's.
						availableVoices = TtsSettings.get().picoVoices;
						if (engineInfo != null)
						{
							engineInfo.name = "com.svox.pico";
							engineInfo.label = TtsSettings.get().picoLabel;
						}
					}
					else
					{
						// No engine qualifies: the index and list are reset and the system default
						// engine is recorded through a short-lived engine with no listener.
						TtsSettings.get().engineIndex = 0;
						TtsSettings.get().engines.clear();

						TextToSpeech tts = new TextToSpeech(activity.getApplicationContext(), null);
						List<EngineInfo> engines = tts.getEngines();

						Analytics.getInstance().setDefaultEngine(activity, findEngineInfo(tts.getDefaultEngine(), engines));

						tts.shutdown();
						tts = null;

						// Shown at most once until resetAll clears the flag.
						if (!TtsPreferences.INSTANCE.isTtsNotAvailableDialogShown())
						{
							Analytics.getInstance().logEvent("TTS设置默认引擎", "无可用引擎");
							getInstance(activity).showNotHearDialog(null);
							TtsPreferences.INSTANCE.setShowTtsNotAvailableDialog(true);
						}
					}
				}
			}
			else
			{
				// Outside dialog mode any passing result is accepted, even an empty voice list.
				isSupport = true;
			}

			if (!isSupport)
			{
				result = false;
			}
			else
			{
				result = true;

				try
				{
					jsonObject.put("result", "success");
					jsonObject.put("data", availableVoices.toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				if (engineInfo != null)
				{
					Analytics.getInstance().logEvent("TTS设置默认引擎", engineInfo.name);
				}

				Analytics.getInstance().setDefaultEngine(activity, engineInfo);

				// Stopping first makes initTts build a new engine from current preferences, and
				// setting engineReady before initTts keeps the init dialog from showing.
				stopTts();
				getInstance(activity).engineReady = true;
				initTts();

			}
		}
		else
		{
			try
			{
				jsonObject.put("result", "failed");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			result = false;
		}

		// Reached on every path past the early return, overwriting the previous config.
		TtsPreferences.INSTANCE.setVoiceConfig(jsonObject.toString());

		return result;
	}

	/**
	 * Synchronized lazy singleton. Each call passes its context to setContext, so the latest
	 * Activity given becomes the dialog host, while a non-Activity context keeps the earlier
	 * activity reference.
	 */
	public static synchronized TtsManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TtsManager(context);
		}

		instance.setContext(context);

		return instance;
	}

	/**
	 * Returns the stored engine label from preferences.
	 */
	public static String getLanguagePref(Context context)
	{
		return TtsPreferences.INSTANCE.getTtsEngineLabel();
	}

	/**
	 * Stored engine package name; onInit and checkGoogleTts compare it with specific package
	 * names.
	 */
	public static String getEnginePref(Context context)
	{
		return TtsPreferences.INSTANCE.getTtsEngineName();
	}

	/**
	 * Synchronized; returns null when no activity was given or it has been collected.
	 */
	private synchronized Activity getActivity()
	{
		if (activityRef != null && activityRef.get() != null)
		{
			return activityRef.get();
		}
		else
		{
			return null;
		}
	}

	public static String getVoicePref(Context context)
	{
		return TtsPreferences.INSTANCE.getVoiceLanguage();
	}

	/**
	 * Does not clear the field itself; the action that speakText stores clears itself after it
	 * runs.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
		}
	}

	public static boolean isSpeaking()
	{
		return speaking;
	}

	/**
	 * Offers two ways out when speech is not heard: a store search for more engines, or the engine
	 * picker. It is shown only when the host is an AppCompatActivity, and any exception while
	 * building it is swallowed.
	 */
	private void showNotHearDialog(final ResultCallback resultCallback)
	{
		try
		{
			final NotHearDialog dialog = new NotHearDialog();

			dialog.setOnMoreEnginesClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Analytics.getInstance().logEvent("TTS听不见声音", "点击更多TTS引擎");
					getResultCallback(TtsManager.this);
					openPlayStore(appContext);
				}
			});

			dialog.setOnChooseEngineClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Analytics.getInstance().logEvent("TTS听不见声音", "点击选择TTS引擎");
					showEngineDialog(appContext);
				}
			});

			Activity activity = getActivity();
			if (activity != null)
			{
				if (activity instanceof AppCompatActivity)
				{
					dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "TTSLibNotHearDialog");
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Does nothing unless the focus preference is on. focusHeld takes the grant result, so a
	 * denied transient, may-duck request is tried again on the next utterance start. Abandon
	 * happens only while focus is held.
	 */
	private void updateAudioFocus(boolean acquire)
	{
		if (!TtsPreferences.INSTANCE.isSpeakerAudioFocusEnabled())
		{
			return;
		}

		if (acquire && !focusHeld)
		{
			focusHeld = (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}
		else if (!acquire && focusHeld)
		{
			audioManager.abandonAudioFocus(this);
			focusHeld = false;
		}
	}

	/**
	 * Clears the stored voice language; the engine name and label stay as they are.
	 */
	public static void clearEnginePref(Context context)
	{
		TtsPreferences.INSTANCE.setVoiceLanguage("");
	}

	public static void clearVoicePref(Context context)
	{
		TtsPreferences.INSTANCE.setVoiceLanguage("");
	}

	/**
	 * On the UI thread, closes any earlier loading dialog and builds a non-cancelable progress
	 * dialog whose Cancel shuts the engine down and interrupts the progress thread. It is shown
	 * only if the activity is not finishing.
	 */
	private void showInitDialog()
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					dismissLoading();

					try
					{
						loadingDialog = new AlertDialog.Builder(activity).setTitle(StringIds.initDialogTitle).setView(DialogIds.initProgressLayout).setPositiveButton(StringIds.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Setting tts to null makes the next initTts build a fresh engine.
								if (tts != null)
								{
									tts.shutdown();
									tts = null;
								}

								if (progressThread != null)
								{
									progressThread.interrupt();
									progressThread = null;
								}

								Analytics.getInstance().logEvent("TTS初始化弹窗", "点击Cancel");
							}
						}).setCancelable(false).create();

						if (!activity.isFinishing())
						{
							loadingDialog.show();
							Analytics.getInstance().logEvent("TTS初始化弹窗", "弹出");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Offers to install voice data at most once. For one engine package, the install choice also
	 * clears the voice config, so checkLanguage will run the data check again.
	 */
	private void showInstallPrompt(final String engine)
	{
		if (!TtsPreferences.INSTANCE.isVoiceDataDialogShown())
		{
			// Set before any activity check, so the prompt stays suppressed even if nothing was
			// shown, until resetAll clears it.
			TtsPreferences.INSTANCE.setShowNoVoiceDataDialog(true);

			final Activity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(StringIds.installDataMessage);
						builder.setPositiveButton(StringIds.install, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// Opens the install screen of the stored engine package.
								openInstallData(activity);
								if (TextUtils.equals(engine, "com.samsung.SMT"))
								{
									TtsPreferences.INSTANCE.setVoiceConfig("");
								}
							}
						});

						builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

						builder.create();

						try
						{
							builder.show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * This and the following static helpers give inner classes and listeners access to an
	 * instance's private state.
	 */
	static boolean isPendingSpeak(TtsManager ttsManager)
	{
		return ttsManager.pendingSpeak;
	}

	static ProgressTask getProgressTask(TtsManager ttsManager)
	{
		return ttsManager.progressTask;
	}

	static Thread getProgressThread(TtsManager ttsManager)
	{
		return ttsManager.progressThread;
	}

	static Object getLock(TtsManager ttsManager)
	{
		return ttsManager.lock;
	}

	static TtsEngineResult getResultCallback(TtsManager ttsManager)
	{
		return null;
	}

	static Class getActivityClass(TtsManager ttsManager)
	{
		return ttsManager.activityClass;
	}

	static long getStartTime(TtsManager ttsManager)
	{
		return ttsManager.startTime;
	}

	static void setProgressThread(TtsManager ttsManager, Thread thread)
	{
		ttsManager.progressThread = thread;
	}

	static void dismissLoadingStatic(TtsManager ttsManager)
	{
		ttsManager.dismissLoading();
	}

	/**
	 * Posts to the UI thread and writes both the bar and its "value/max" text, only while the
	 * dialog is showing; with a bar max of 100, progress 47 reads "47/100".
	 */
	private void updateProgress(int progress)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						ProgressBar progressBar = loadingDialog.findViewById(ViewIds.progressBar);

						progressBar.setProgress(progress);

						((TextView) loadingDialog.findViewById(ViewIds.progressText)).setText(String.format("%1d/%2d", progress, progressBar.getMax()));
					}
				}
			});
		}
	}

	static Activity currentActivity(TtsManager ttsManager)
	{
		return ttsManager.getActivity();
	}

	static void runPendingActionOf(TtsManager ttsManager)
	{
		ttsManager.runPendingAction();
	}

	static void showNotHearDialogOf(TtsManager ttsManager, ResultCallback resultCallback)
	{
		ttsManager.showNotHearDialog(resultCallback);
	}

	static void updateAudioFocusOf(TtsManager ttsManager, boolean acquire)
	{
		ttsManager.updateAudioFocus(acquire);
	}

	static void updateProgressOf(TtsManager ttsManager, int progress)
	{
		ttsManager.updateProgress(progress);
	}

	static float getVolume()
	{
		return volume;
	}

	static void setSpeaking(boolean speaking)
	{
		TtsManager.speaking = speaking;
	}

	/**
	 * Builds a throwaway engine with no listener only to list installed engines; returns true for
	 * one or more and shuts it down.
	 */
	public static boolean isEngineAvailable(Context context)
	{
		boolean z;
		TextToSpeech tts = new TextToSpeech(context.getApplicationContext(), null);
		List<EngineInfo> engines = tts.getEngines();

		if (engines != null && engines.size() != 0)
		{
			z = true;
		}
		else
		{
			z = false;
		}

		tts.shutdown();
		tts = null;

		return z;
	}

	/**
	 * Clears the once-only dialog flags, the default-engine check, the voice config, and the
	 * engine name, label and voice language, so detection runs again from the start.
	 */
	public static void resetAll(Context context)
	{
		TtsPreferences.INSTANCE.setShowNoVoiceDataDialog(false);

		TtsPreferences.INSTANCE.setDefaultEngineChecked(false);

		TtsPreferences.INSTANCE.setVoiceConfig("");

		TtsPreferences.INSTANCE.setShowTtsNotAvailableDialog(false);

		TtsPreferences.INSTANCE.setTtsEngineName("");

		TtsPreferences.INSTANCE.setTtsEngineLabel("");

		clearVoicePref(context);
	}

	/**
	 * Opens the system TTS settings screen; the new-task flag lets a non-activity context start
	 * it, and a missing screen is only logged.
	 */
	public static void openTtsSettings(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the UI thread; loadingDialog keeps its reference after dismissal.
	 */
	private void dismissLoading()
	{
		Activity activity = this.getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (loadingDialog != null && loadingDialog.isShowing())
						{
							loadingDialog.dismiss();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Tries the store app's package first, then any handler of the same search URL; a failure of
	 * both is only logged.
	 */
	public static void openPlayStore(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.vending");
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			try
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Targets the stored engine package; if no screen handles it, the failure is only logged.
	 */
	public static void openInstallData(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			intent.setPackage(TtsPreferences.INSTANCE.getTtsEngineName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Exact-name linear search that skips engines with empty names; returns null for an empty
	 * name, an empty list or no match.
	 */
	public static EngineInfo findEngineInfo(String engineName, List<EngineInfo> engines)
	{
		EngineInfo result = null;

		if (!TextUtils.isEmpty(engineName) && engines.size() >= 1)
		{
			for (EngineInfo engine : engines)
			{
				if (!TextUtils.isEmpty(engine.name))
				{
					if (engineName.equals(engine.name))
					{
						return engine;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Synchronized. It builds an engine only when none exists and an engine name is stored, and
	 * otherwise returns the current engine or null. The init dialog and progress thread appear
	 * only before engineReady. The returned engine may still be initializing, since onInit arrives
	 * later on InitListener.
	 */
	public synchronized TextToSpeech initTts()
	{
		if (this.tts == null)
		{
			Analytics.getInstance().logEvent("TTS初始化", "开始");

			this.startTime = System.currentTimeMillis();
			// Called with false before the new engine reports in; onInit calls it with true once a
			// language is set.
			TtsSettings.get().update(this.appContext, false);
			String engineName = TtsPreferences.INSTANCE.getTtsEngineName();
			if (!TextUtils.isEmpty(engineName))
			{
				if (!this.engineReady)
				{
					showInitDialog();
					progressTask = new ProgressTask();
					progressThread = new Thread(progressTask);
					progressThread.start();
				}

				this.tts = new TextToSpeech(this.appContext, new InitListener(), engineName);

				String voiceLanguage = TtsPreferences.INSTANCE.getVoiceLanguage();

				Locale locale = LocaleUtils.toLocale(voiceLanguage);
			}
		}

		// Runs on every call, so the spinner closes even when an engine already existed.
		hideLoading();

		return this.tts;
	}

	/**
	 * Only when no voice config is stored: starts a dialog-mode check of the stored engine with
	 * request code 1002.
	 */
	public void checkLanguage(Activity activity)
	{
		if (TextUtils.isEmpty(TtsPreferences.INSTANCE.getVoiceConfig()))
		{
			checkTtsData(activity, TtsPreferences.INSTANCE.getTtsEngineName(), true, true);
		}
	}

	protected void hideLoading()
	{
		try
		{
			Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?" + (this.progressDialog != null));

			if (this.progressDialog != null && this.progressDialog.isShowing())
			{
				Log.v("testTTS", "hideLoading indeterminateProgressDialog.isShowing() ?" + this.progressDialog.isShowing());
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Here voiceLanguage holds the stored engine name. A ready state or a stored name leads
	 * straight to initTts; otherwise the user is asked to pick an engine.
	 */
	public void start(Class<?> activityClass)
	{
		String voiceLanguage = TtsPreferences.INSTANCE.getTtsEngineName();
		this.activityClass = activityClass;
		showLoading();

		Log.e("TTSInit", "start initTTS: " + voiceLanguage);

		if (this.engineReady || !TextUtils.isEmpty(voiceLanguage))
		{
			initTts();
		}
		else
		{
			showEngineDialog(appContext);
		}
	}

	/**
	 * Makes the next onDone keep audio focus, until speakWithCallback clears this again.
	 */
	public void markPending()
	{
		this.pendingSpeak = true;
	}

	/**
	 * Sets engineReady at once, then lists installed engines through a short-lived engine. Picking
	 * one stops the current engine, flushes usage, clears the voice language, stores the new name
	 * and label, and starts a non-dialog data check. With no engines or no activity, nothing is
	 * shown.
	 */
	public void showEngineDialog(final Context context)
	{
		getInstance(context).engineReady = true;
		TextToSpeech tts = new TextToSpeech(context.getApplicationContext(), null);
		final List<EngineInfo> engines = tts.getEngines();
		int size = engines.size();
		if (size > 0)
		{
			String[] items = new String[size];
			for (int i = 0; i < size; i++)
			{
				items[i] = engines.get(i).label;
			}

			final Activity activity = getActivity();
			if (activity != null)
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setTitle(StringIds.chooseEngineTitle);

					// -1 leaves no item preselected.
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							EngineInfo engineInfo = engines.get(which);

							String oldEngineName = TtsPreferences.INSTANCE.getTtsEngineName();

							Analytics.getInstance().logEvent("TTS tts change", "TTS Engine change from=" + oldEngineName + ",to=" + engineInfo.name);

							stopTts();

							UsageTracker.get(context).flush();

							clearEnginePref(context);

							TtsPreferences.INSTANCE.setTtsEngineLabel(engineInfo.label);
							TtsPreferences.INSTANCE.setTtsEngineName(engineInfo.name);

							TtsPreferences.INSTANCE.setPreferredEngineSelected(true);

							Analytics.getInstance().logEvent("TTS用户选择引擎", engineInfo.name);
							showLoading();
							// checkData passes engineReady (true here) as displayDialog and false
							// as isOuter, so the result comes back with 1003 and is accepted
							// without language matching.
							checkData(activity, engineInfo.name, false);

							dialog.dismiss();
						}
					});

					builder.create();

					builder.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Shut down right after showing the dialog; the engine list was captured earlier, so the
		// click handler still has it.
		tts.shutdown();
		tts = null;

		hideLoading();
	}

	/**
	 * Only an Activity replaces the weak reference; the application context is refreshed on every
	 * call.
	 */
	public void setContext(Context context)
	{
		if (context instanceof Activity)
		{
			this.activityRef = new WeakReference((Activity) context);
		}

		this.appContext = context.getApplicationContext();
	}

	/**
	 * Lists the stored voices by display name in the UI locale with the current one preselected;
	 * picking one saves it, restarts the engine so onInit applies it, flushes usage and forwards
	 * the click. An empty, failed or unparseable config instead opens the generic install-data
	 * screen. An empty config throws in the JSONObject constructor and lands in the outer catch.
	 */
	public void chooseLanguage(final Context context, DialogInterface.OnClickListener onClickListener)
	{
		String voiceConfig = TtsPreferences.INSTANCE.getVoiceConfig();

		try
		{
			JSONObject jsonObject = new JSONObject(voiceConfig);
			if (!voiceConfig.equals("") && !jsonObject.getString("result").equals("failed"))
			{
				String currentItem = TtsPreferences.INSTANCE.getVoiceLanguage();

				try
				{
					final JSONArray voices = new JSONArray(jsonObject.getString("data"));
					String[] items = new String[voices.length()];

					int checked = -1;
					for (int i = 0; i < voices.length(); i++)
					{
						// Each entry is split the same way handleEngineResult stored it: "en-US"
						// shows as "English - United States" and "fr" as "French" in an English
						// UI.
						String cur = voices.optString(i);
						if (cur.equals(currentItem))
						{
							checked = i;
						}

						String[] voiceArray = cur.split("-");
						Locale locale = context.getResources().getConfiguration().locale;

						if (voiceArray.length == 1)
						{
							Locale localeInfo = new Locale(voiceArray[0]);
							items[i] = localeInfo.getDisplayLanguage(locale);
						}
						else if (voiceArray.length > 1)
						{
							Locale localeInfo = new Locale(voiceArray[0], voiceArray[1]);
							String displayLanguage = localeInfo.getDisplayLanguage(locale);
							String displayCountry = localeInfo.getDisplayCountry(locale);
							items[i] = displayLanguage + " - " + displayCountry;
						}
						else
						{
							items[i] = "";
						}
					}

					final DialogInterface.OnClickListener ocl = onClickListener;
					Activity activity = this.getActivity();
					if (activity != null)
					{
						new AlertDialog.Builder(activity).setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();

								try
								{
									TtsPreferences.INSTANCE.setVoiceLanguage(voices.getString(which));
									Analytics.getInstance().logEvent("TTS点击切换tts语言", "");
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}

								// Stop before init so a new engine is built and onInit applies the
								// new language.
								stopTts();
								initTts();
								UsageTracker.get(context).flush();

								if (ocl != null)
								{
									ocl.onClick(dialog, which);
								}
							}
						}).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();

					try
					{
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
						context.startActivity(intent);
					}
					catch (ActivityNotFoundException ex)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				try
				{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e1)
				{
					e1.printStackTrace();
					// The toast appears only when no screen handles the install intent.
					Toast.makeText(context, context.getString(StringIds.ttsUnavailable), Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();

			try
			{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks whether the test speech was heard; "not heard" leads to the engine help dialog, and any
	 * failure while showing it is logged.
	 */
	public void showNoVoiceDialog(final ResultCallback resultCallback)
	{
		try
		{
			Activity activity = getActivity();
			if (activity != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(StringIds.testVoiceMessage);
				builder.setPositiveButton(StringIds.heard, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				builder.setNegativeButton(StringIds.notHeard, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showNotHearDialogOf(TtsManager.this, null);
					}
				});

				builder.create();
				builder.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Always closes an existing spinner first, so at most one is open. A new one is shown only
	 * before engineReady and with a live activity, and back can cancel it.
	 */
	protected void showLoading()
	{
		hideLoading();

		if (!this.engineReady)
		{
			try
			{
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing())
				{
					Log.v("testTTS", "showLoading context=" + activity.toString());
					this.progressDialog = new ProgressDialog(activity);
					this.progressDialog.setMessage(this.appContext.getString(StringIds.loading));
					this.progressDialog.setCancelable(true);
					this.progressDialog.setIndeterminate(true);
					this.progressDialog.show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Once either button is pressed, later calls return at once. The positive button's label
	 * depends on showSettings, but with either label it opens activityClass when set.
	 */
	public void showMissingDataDialog(final Context context, final boolean showSettings)
	{
		if (TtsPreferences.INSTANCE.isShowNoTtsTip())
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringIds.ttsUnavailableTitle);
		builder.setMessage(StringIds.ttsUnavailable);
		builder.setPositiveButton(showSettings ? StringIds.openSettings : StringIds.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				TtsPreferences.INSTANCE.setShowNoTtsTip(true);

				if (getActivityClass(TtsManager.this) != null)
				{
					try
					{
						Intent intent = new Intent(context, getActivityClass(TtsManager.this));
						context.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
						Toast.makeText(context, context.getString(StringIds.ttsUnavailable), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				TtsPreferences.INSTANCE.setShowNoTtsTip(true);
			}
		});
		builder.create();
		builder.show();
	}

	public void stopTts()
	{
		// Called with false before teardown, the same call initTts makes before building.
		TtsSettings.get().update(this.appContext, false);

		// The task and thread are ended before the engine, so no more progress posts follow the
		// shutdown.
		if (this.progressTask != null)
		{
			this.progressTask.cancel(true);
			this.progressTask = null;
		}

		if (this.progressThread != null)
		{
			this.progressThread.interrupt();
			this.progressThread = null;
		}

		// Same lock as onInit, so shutdown waits for any language setup in progress.
		synchronized (this.lock)
		{
			try
			{
				if (this.tts != null)
				{
					this.tts.stop();
					this.tts.shutdown();
					this.tts = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Speaks without a completion callback.
	 */
	public void speakSimple(Context context, String text, boolean flush)
	{
		speakWithCallback(context, text, flush, null);
	}

	/**
	 * Speaks on the calling thread. Text is lowercased, and null or empty becomes "". The text
	 * also serves as the utterance id, so the callback receives the lowercased text. With no
	 * engine or unavailable settings it returns without calling the callback.
	 */
	public void speakWithCallback(final Context context, String text, boolean flush, final StringCallback callback)
	{
		if (this.disabled)
		{
			if (callback != null)
			{
				callback.onMessage(text);
			}
			return;
		}

		if (!TextUtils.isEmpty(text))
		{
			// Lowercased with the default locale.
			text = text.toLowerCase();
		}
		else
		{
			text = "";
		}

		TextToSpeech tts = initTts();
		// Cleared here, so this utterance's onDone releases focus unless markPending is called
		// again before it finishes.
		pendingSpeak = false;
		if (tts == null || !TtsSettings.get().isAvailable(context))
		{
			return;
		}
		try
		{
			Bundle params = new Bundle();
			params.putFloat("volume", volume);
			// flush true gives queue mode 0 (flush) and false gives 1 (add).
			int speak = tts.speak(text, !flush ? 1 : 0, params, text);

			// Set on each call, replacing the previous listener for all queued utterances.
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
			{
				@Override
				public void onDone(String utteranceId)
				{
					setSpeaking(false);
					if (!isPendingSpeak(TtsManager.this))
					{
						updateAudioFocusOf(TtsManager.this, false);
					}
					if (callback != null)
					{
						callback.onMessage(utteranceId);
					}
				}

				@Override
				public void onError(String utteranceId)
				{
					setSpeaking(false);
					updateAudioFocusOf(TtsManager.this, false);
					if (callback != null)
					{
						callback.onMessage(utteranceId);
					}
				}

				@Override
				public void onStart(String utteranceId)
				{
					setSpeaking(true);
					updateAudioFocusOf(TtsManager.this, true);
				}
			});

			// After a success, the first failure restarts the engine and raises the count to 1, a
			// second failure in a row is only logged, and the next success resets the count.
			if (speak == TextToSpeech.SUCCESS)
			{
				retryCount = 0;
			}
			else
			{
				if (retryCount < 1)
				{
					Analytics.getInstance().reportRetry(context);
					stopTts();
					initTts();
					retryCount++;
				}

				Analytics.getInstance().logEvent("TTS播放失败", "" + speak);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();

			Analytics.getInstance().logEvent("TTS播放ERROR", e.getClass() + " " + e.getMessage());
		}
	}

	/**
	 * Uses engineReady as displayDialog and false as isOuter, so the result comes back with
	 * request code 1003.
	 */
	public void checkData(Activity activity, String engineName, boolean displayDialog)
	{
		checkTtsData(activity, engineName, this.engineReady, displayDialog);
	}

	/**
	 * Launches the engine's data check, aimed at the named package or, when the name is empty, at
	 * the first installed engine. If the launch throws, the missing-data dialog appears only when
	 * displayDialog is false.
	 */
	public void checkTtsData(Activity activity, String engineName, boolean displayDialog, boolean isOuter)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			if (!engineName.equals(""))
			{
				intent.setPackage(engineName);
			}
			else
			{
				// Short-lived engine used only to list engines; with none installed, the intent
				// goes out without a package.
				TextToSpeech tts = new TextToSpeech(activity.getApplicationContext(), null);
				if (tts.getEngines().size() >= 1)
				{
					intent.setPackage((tts.getEngines().get(0)).name);
				}

				tts.shutdown();
				tts = null;
			}

			// request codes are handled in onActivityResult
			if (isOuter)
			{
				activity.startActivityForResult(intent, 1002);
			}
			else
			{
				activity.startActivityForResult(intent, 1003);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			if (!displayDialog)
			{
				showMissingDataDialog(activity, false);
			}
		}
	}

	/**
	 * Shows the spinner and the heard/not-heard question.
	 */
	public void speak(String text)
	{
		speakWithResult(text, null);
	}

	public void speakWithResult(String text, ResultCallback resultCallback)
	{
		speakText(text, true, resultCallback);
	}

	public void speakOrWait(String text, boolean showLoading)
	{
		speakText(text, showLoading, null);
	}

	/**
	 * Speaks off the main thread. When settings are available, a SpeakTask starts now. Otherwise
	 * the engine is restarted and a replay is stored for onInit to run on the UI thread. Only the
	 * latest text waits, because each call replaces pendingAction.
	 */
	public void speakText(final String text, final boolean showLoading, ResultCallback resultCallback)
	{
		if (this.disabled)
		{
			return;
		}

		Log.v("testTTS", "text=" + text);

		if (TtsSettings.get().isAvailable(appContext))
		{
			new SpeakTask(resultCallback, showLoading).execute(new String[]{text});
		}
		else
		{
			stopTts();
			initTts();
			pendingAction = new PendingAction()
			{
				@Override
				public void run()
				{
					new SpeakTask(null, showLoading).execute(new String[]{text});
					pendingAction = null;
				}
			};
		}
	}

	/**
	 * Returns false for unrelated request codes so the caller can handle them. Code 1002 runs the
	 * engine check in dialog mode and 1003 accepts any passing data. A rejected result hides the
	 * spinner and, before engineReady, shows the missing-data dialog with a settings button. An
	 * accepted result calls initTts, which returns the engine handleEngineResult already built.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		boolean usePassed = false;

		switch (requestCode)
		{
			case 1002:
				usePassed = true;
				break;
			case 1003:
				usePassed = false;
				break;
		}

		switch (requestCode)
		{
			case 1002:
			case 1003:
			{
				boolean voicePrefOk = handleEngineResult(activity, resultCode, intent, usePassed);

				if (!voicePrefOk)
				{
					hideLoading();
					if (!this.engineReady)
					{
						showMissingDataDialog(activity, true);
					}
				}
				else
				{
					initTts();
				}

				return voicePrefOk;
			}
		}

		return false;
	}

	/**
	 * Acts only when the data-not-installed flag is set. For one engine package it prompts only
	 * when ServiceChecker reports missing data or a disabled service; for the other it always
	 * prompts. The prompt itself appears at most once.
	 */
	public void checkGoogleTts(Context context)
	{
		if (TtsPreferences.INSTANCE.isTtsDataNotInstalled())
		{
			String engine = TtsManager.getEnginePref(context);

			if (TextUtils.equals(engine, "com.google.android.tts"))
			{
				if (!ServiceChecker.isDataInstalled(context) || !ServiceChecker.isServiceEnabled(context))
				{
					showInstallPrompt(engine);
				}
			}
			else if (TextUtils.equals(engine, "com.samsung.SMT"))
			{
				showInstallPrompt(engine);
			}
		}
	}

	/**
	 * Does not react to focus changes; focusHeld changes only through updateAudioFocus.
	 */
	@Override
	public void onAudioFocusChange(int focusChange)
	{

	}

	public void release()
	{
		// Clear context reference
		if (activityRef != null) {
			// Cleared first, so posts from a still-running progress thread find no activity.
			activityRef.clear();
			activityRef = null;
		}
		
		// Stop tasks
		if (progressTask != null) {
			progressTask.cancel(true);
			progressTask = null;
		}
		
		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}
		
		// Release dialogs
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		
		// Clear pending actions
		if (pendingAction != null) {
			pendingAction = null;
		}

		// Shuts the engine down under the lock, then abandons any held focus; after instance is
		// cleared, the next getInstance builds a new manager.
		stopTts();
		updateAudioFocus(false);

		// Clear instance
		instance = null;
	}
}
