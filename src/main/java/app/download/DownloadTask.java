/*
 * Downloads a data archive for one id and attempt, unpacks it into the cache and reports the
 * result to a progress callback on the main handler. start() starts a private HandlerThread,
 * builds workHandler on its looper and posts MSG_CHECK, so prepareDownload runs on that thread.
 * From there the request finishes early, resolves its attempt through fetchLatestVersion and
 * MSG_LATEST_VERSION, or goes straight to downloadFile, which tries Firebase Storage first and
 * falls back to an HTTP download through MSG_READY_FOR_DOWNLOAD. Both download paths end in
 * MSG_FILE_READY, which extracts the archive. Every success or error posts to the main thread and
 * then calls release, which marks the task cancelled, quits the thread and notifies the
 * OnFinishListener.
 */
package app.download;

import app.base.StringDecoder;
import config.AppConfig;
import app.context.AppContextProvider;
import app.info.AppInfo;
import app.util.ErrorReporter;
import app.data.DownloadStore;
import app.support.AdManager;
import app.support.CacheFiles;
import app.support.DebugLog;
import ads.policy.NetworkChecker;
import app.support.ProgressController;
import app.support.ReportLogger;
import app.support.ZipExtractor;
import app.workout.WorkoutManager;
import download.DownloadListenerAdapter;
import download.HttpDownloadTask;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class DownloadTask extends BaseTask {

    /**
     * Finish listener, given the id each time release runs; it is separate from the progress
     * listener that receives results.
     */
    private OnFinishListener callback;
    /**
     * Set by release and cleared by start; once set, reportError and reportSuccess drop results,
     * and the latch-guarded handler cases stop after waking.
     */
    private boolean cancelled = false;
	/**
	 * When non-null, the MSG_LATEST_VERSION and MSG_FILE_READY cases block on it, and release
	 * counts it down so a blocked worker can wake and see cancelled.
	 */
	private CountDownLatch latch;
	/**
	 * Background looper for all message handling; release quits it and sets it to null, so a later
	 * start skips thread.start.
	 */
	private HandlerThread thread;
	private Handler workHandler;
	private FileDownloadTask downloadTask;
	private Context context;
	/**
	 * Progress callback; every call to it is posted to the main handler, and clearListener empties
	 * it at the end of release.
	 */
	private WorkoutManager.ProgressCallback listener;
	/**
	 * Created only in prepareDownload after the early-success and network checks, so getProgress
	 * returns 0 until then.
	 */
	private ProgressController progressTracker;

	public DownloadTask(Context context, DownloadParams params, OnFinishListener listener) {
		super(context, params);
		this.context = context;
		this.callback = listener;
		// The thread is created here but started only in start(), since createHandler needs its
		// looper.
		thread = new HandlerThread(StringDecoder.decode("", "") + params.getId());
	}

	@Override
	public DownloadParams getParams() {
		return (DownloadParams) super.getParams();
	}
	/**
	 * Message codes handled by workHandler; each stage of the download posts the next one.
	 */
	private static final int MSG_CHECK = 0;
	private static final int MSG_LATEST_VERSION = 1;
	private static final int MSG_FILE_READY = 2;
	private static final int MSG_READY_FOR_DOWNLOAD = 3;

	/**
	 * Unzips the file into its own parent directory and reports the outcome; correctID and
	 * correctAttempt pick the cache directory that CacheFiles checks afterwards.
	 */
	private void extractArchive(final Context context, final long correctID, final int correctAttempt,
								final File file) {
		ZipExtractor extractor = new ZipExtractor(file.getAbsolutePath(), file.getParentFile().getAbsolutePath(),
				new ZipExtractor.ExtractListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int percentage) {
				if (progressTracker != null) {
					// The extractor reports 0 to 100, which is scaled to a fraction; for example
					// 50 becomes 0.5.
					progressTracker.setProgressScaled(percentage / 100f);
				}
			}

			@Override
			public void onFinish() {
				if (progressTracker != null) {
					progressTracker.complete();
				}
				if (context == null) {
					reportError(StringDecoder.decode("", ""));
					return;
				}
				// The archive is deleted before the completeness check, whether or not extraction
				// produced a complete directory.
				if (file != null) {
					file.delete();
				}
				if (CacheFiles.isDirComplete(context, correctID, correctAttempt)) {
					// A map with a single entry, so saveAttempts records only this id's attempt.
					Map<Long, Integer> attemptMap = new ConcurrentHashMap<Long, Integer>();
					attemptMap.put(correctID, correctAttempt);
					DownloadStore.saveAttempts(context, attemptMap);
					DownloadStore.markComplete(context, correctID, correctAttempt);
					ReportLogger.reportProgress(correctID, correctAttempt);
					reportSuccess();
				} else {
					String errorMsg = StringDecoder.decode("", "");
					ReportLogger.reportResult(correctID, correctAttempt, errorMsg);
					reportError(errorMsg);
				}
			}

			@Override
			public void onError(Exception e) {
				String errorMsg = StringDecoder.decode("", "") + e.getMessage();
				ReportLogger.reportResult(correctID, correctAttempt, errorMsg);
				reportError(errorMsg);
			}
		});
		extractor.extract();
	}

	private void prepareDownload() {
		// A request that is not forced succeeds at once when day data for the id already exists,
		// without network or progress tracking.
		if (!getParams().isForced()) {
			if (WorkoutManager.getInstance().hasDayData(context, getParams().getId())) {
				reportSuccess();
				return;
			}
		}
		if (!NetworkChecker.isNetworkConnected(context)) {
			String errorMsg = StringDecoder.decode("", "");
			reportError(errorMsg);
			return;
		}
		// Progress ticks from the controller arrive on the main handler and are passed on through
		// reportProgress.
		progressTracker = new ProgressController(DownloadStore.getMainHandler(),
				new ProgressController.ProgressListener() {
					@Override
					public void onProgress(int progress) {
						reportProgress(progress);
					}
				});
		progressTracker.start();
		// A negative attempt means the attempt has to be resolved from the latest version; the
		// result is passed to the worker thread as MSG_LATEST_VERSION and is dropped if
		// workHandler is null.
		if (getParams().getAttempt() < 0) {
			DownloadStore.fetchLatestVersion(context, true, new OnSuccessListener() {
				@Override
				public void onSuccess(Object latestVersion) {
					if (workHandler != null) {
						Message msg = new Message();
						msg.what = MSG_LATEST_VERSION;
						msg.obj = latestVersion;
						workHandler.sendMessage(msg);
					}
				}
			});
		} else {
			downloadFile(context, getParams().getId(), getParams().getAttempt());
		}
	}

	private void downloadFile(Context context, final long newID, final int newAttempt) {
		try {
			if (progressTracker != null ) {
				progressTracker.beginFinishing();
			}
			FirebaseStorage storage;
			// An empty session id selects the default storage instance; otherwise the session id
			// is passed to getInstance.
			if (TextUtils.isEmpty(WorkoutManager.getInstance().getSessionId())) {
				storage = FirebaseStorage.getInstance();
			} else {
				storage = FirebaseStorage.getInstance(WorkoutManager.getInstance().getSessionId());
			}
			StorageReference ref = storage.getReference().child(CacheFiles.getFileName(newID, newAttempt));
			final File file = CacheFiles.createDataFile(context, newID, newAttempt);
			// Without a target file neither the Firebase path nor the HTTP path can run, so the
			// task ends with an error.
			if (file == null) {
				reportError(StringDecoder.decode("", ""));
				return;
			}
			// In offline mode Firebase is skipped and the same file and attempt go straight to the
			// HTTP path.
			if (AppConfig.isOffline) {
				if (workHandler != null) {
					Message msg = new Message();
					msg.what = MSG_READY_FOR_DOWNLOAD;
					msg.obj = file;
					msg.arg1 = newAttempt;
					workHandler.sendMessage(msg);
				}
				return;
			}
			// This callback posts the same HTTP-path message that the Firebase failure listener
			// posts.
			AdManager.loadAd(AppContextProvider.getContext(), ref.getPath(), new Function0<Unit>() {
				@Override
				public Unit invoke() {
					if (workHandler != null) {
						Message msg = new Message();
						msg.what = MSG_READY_FOR_DOWNLOAD;
						msg.obj = file;
						msg.arg1 = newAttempt;
						workHandler.sendMessage(msg);
					}
					return null;
				}
			});
			DebugLog.logError(StringDecoder.decode("", ""));
			// Kept in a field so release can cancel a transfer that has not finished.
			downloadTask = ref.getFile(file);
			downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
					DebugLog.logError(StringDecoder.decode("", ""));
					if (workHandler != null) {
						Message msg = new Message();
						msg.what = MSG_FILE_READY;
						msg.obj = file;
						msg.arg1 = newAttempt;
						workHandler.sendMessage(msg);
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// a cancelled transfer is not reported and gets no fallback
					if (e instanceof StorageException) {
						if (((StorageException) e).getErrorCode() == StorageException.ERROR_CANCELED) {
							return;
						}
					}
					// Any other failure is reported and then falls back to the HTTP download,
					// reusing the same file and attempt.
					ErrorReporter.report(context, e);
					DebugLog.logError(StringDecoder.decode("", ""));
					if (workHandler != null) {
						Message msg = new Message();
						msg.what = MSG_READY_FOR_DOWNLOAD;
						msg.obj = file;
						msg.arg1 = newAttempt;
						workHandler.sendMessage(msg);
					}
				}
			}).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
					if (taskSnapshot != null ) {
						// Fraction of bytes done; for example 512 of 2048 bytes gives 0.25.
						float percentage = 1.0f * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
						if (progressTracker != null) {
							progressTracker.updateProgressFraction(percentage);
						}
					}
				}
			});
		} catch (Exception e) {
			// Setup exceptions are only logged and sent to ErrorReporter; nothing is posted to the
			// listener from here.
			e.printStackTrace();
			ErrorReporter.report(context, e);
		}
	}

	/**
	 * Installed version name, used as one segment of the HTTP URL; it is an empty string if the
	 * package is not found.
	 */
	private String fetchVersionName() {
		try {
			return context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	private void createHandler() {
		if (thread ==  null) {
			return;
		}
		// The thread must already be started, because getLooper returns the looper of a live
		// thread only.
		workHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_CHECK:
						prepareDownload();
						break;
					case MSG_LATEST_VERSION:
						// Progress is paused while the attempt is resolved.
						if (progressTracker != null) {
							progressTracker.pause();
						}
						DebugLog.logError(StringDecoder.decode("", "") + msg.obj);
						try {
							if (latch != null) {
								latch.await();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (cancelled) {
							break;
						}
						// Maps the id and the fetched version to a saved attempt; a negative value
						// means none was found, and that is reported as an error naming the id.
						int correctAttempt = DownloadStore.getSavedAttempt(context, getParams().getId(), (String) msg.obj);
						if (correctAttempt >= 0) {
							// A forced request that already has data succeeds without downloading
							// unless the resolved attempt is newer; for example, with 3 stored, a
							// resolved 3 succeeds, while a resolved 4 downloads.
							if (getParams().isForced() && WorkoutManager.getInstance().hasDayData(context, getParams().getId())) {
								if (correctAttempt <= DownloadStore.getAttemptMap(context).get(getParams().getId())) {
									reportSuccess();
									break;
								}
							}
							downloadFile(context, getParams().getId(), correctAttempt);
						} else {
							String errorMsg = StringDecoder.decode("", "") + getParams().getId();
							reportError(errorMsg);
						}
						break;
					case MSG_FILE_READY:
						// Reached after a Firebase or HTTP success; arg1 holds the attempt and obj
						// the downloaded file.
						try {
							if (latch != null) {
								latch.await();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (cancelled) {
							break;
						}
						try {
							extractArchive(context, getParams().getId(), msg.arg1, (File) msg.obj);
						} catch (Exception e) {
							// Extraction failures thrown synchronously are logged to ReportLogger
							// with id and attempt, then end the task.
							String errorMsg = StringDecoder.decode("", "") + e.getMessage();
							ReportLogger.reportResult(getParams().getId(), msg.arg1, errorMsg);
							reportError(errorMsg);
							e.printStackTrace();
						}
						break;
					case MSG_READY_FOR_DOWNLOAD:
						// Copied into a final local so the listener below can send it on with
						// MSG_FILE_READY.
						final int attempt = msg.arg1;
						download.DownloadTask task = new HttpDownloadTask();
						task.setOutputFile((File)msg.obj);
						// URL built from the base URL, package name, version name, id and attempt,
						// joined with decoded separators.
						task.setUrl(AppInfo.getBaseUrl() + StringDecoder.decode("", "") + context.getPackageName() + StringDecoder.decode("", "") + fetchVersionName() + StringDecoder.decode("", "") + getParams().getId() + StringDecoder.decode("", "") + attempt);
						DebugLog.logError(StringDecoder.decode("", "")  + task.getUrl());
						task.setListener(new DownloadListenerAdapter() {
							@Override
							public void onProgress(long downloaded, long total) {
								float percentage = 1.0f * downloaded / total;
								DebugLog.logError(StringDecoder.decode("", "") + percentage);
								if (progressTracker != null ) {
									progressTracker.updateProgressFraction(percentage);
								}
							}

							@Override
							public void onError(Throwable t) {
								// Concatenating with an empty string gives a String even when the
								// message is null.
								String errorMsg = "" + t.getMessage();
								ErrorReporter.report(context, t);
								DebugLog.logError(StringDecoder.decode("", "") + errorMsg);
								reportError(errorMsg);
							}

							@Override
							public void onSuccess(File file) {
								DebugLog.logError(StringDecoder.decode("", ""));
								if (workHandler != null) {
									Message msg = new Message();
									msg.what = MSG_FILE_READY;
									msg.obj = file;
									msg.arg1 = attempt;
									workHandler.sendMessage(msg);
								}
							}
						});
						DebugLog.logError(StringDecoder.decode("", ""));
						// Invoked directly on the worker thread; its listener reposts success to
						// this handler as MSG_FILE_READY.
						task.run();
						break;
				}
			}
		};
	}

	/**
	 * Ends the task with an error: dropped after cancellation, otherwise delivered on the main
	 * thread followed by release.
	 */
	private void reportError(final String errorMessage) {
		if (cancelled) {
			return;
		}
		DownloadStore.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(errorMessage);
				}
				release();
			}
		});

	}

	/**
	 * Not gated on cancelled; after release the listener is null, so late progress is not
	 * delivered.
	 */
	private void reportProgress(final int progress) {
		DownloadStore.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});
	}

	/**
	 * Ends the task with success, with the same cancellation gate and release as reportError.
	 */
	private void reportSuccess() {
		if (cancelled) {
			return;
		}
		DownloadStore.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSuccess();
				}
				release();
			}
		});
	}

	public void setListener(WorkoutManager.ProgressCallback callback) {
		this.listener = callback;
	}

	/**
	 * Marks the task cancelled, wakes any worker waiting on the latch, cancels an unfinished
	 * Firebase transfer, quits the thread, notifies the finish listener and clears the progress
	 * listener; the finish listener is called on every call.
	 */
	public void release() {
		cancelled = true;
		// The countdown is done under a lock on the class object.
		synchronized (DownloadTask.class) {
			if (latch != null) {
				latch.countDown();
			}
		}
		try {
			if (downloadTask != null  && !downloadTask.isComplete()) {
				downloadTask.cancel();
			}
			if (thread != null) {
				thread.quit();
				thread = null;
			}
			if (callback != null) {
				callback.onFinish(getParams().getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearListener();
	}

    @Override
    public void start() {
		// Cleared so results from this run are delivered.
		cancelled = false;
		if (thread != null) {
			thread.start();
			createHandler();
		}
		if (workHandler != null) {
			workHandler.sendEmptyMessage(MSG_CHECK);
		}
    }

	/**
	 * Returns the tracker's current progress, or 0 when no tracker exists or reading it throws.
	 */
	public int getProgress() {
		try {
			if (progressTracker != null) {
				return progressTracker.getProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Request values fixed at construction: the id, the attempt (negative means resolve it from
	 * the latest version), the forced flag, which bypasses the existing-data shortcut, and an
	 * unmetered flag.
	 */
	public static class DownloadParams extends TaskParams {
		private long taskId;
		private int attempt;
		private boolean forced;
		private boolean unmetered;

		public DownloadParams(long taskId, int attempt, boolean forced, boolean unmetered) {
			this.taskId = taskId;
			this.attempt = attempt;
			this.forced = forced;
			this.unmetered = unmetered;
		}

		@Override
		public long getId() {
			return taskId;
		}

		public int getAttempt() {
			return attempt;
		}

		public boolean isForced() {
			return forced;
		}

		public boolean isUnmetered() {
			return unmetered;
		}
	}

	/**
	 * Called at the end of release so the callback is not held after the task ends.
	 */
	public void clearListener() {
		listener = null;
	}
}
