/*
 * Notification-listener service that finds the media session of the package given by
 * StepHelper.getLaunchPackage, passes its playback state and metadata to a single StateListener,
 * and sends playback commands to that session. attachListener stores the listener and calls
 * registerMediaSession. On API 21 and later, that method takes the matching MediaController from
 * the active sessions and registers a ListenerCallback, and it falls back to a CompatMediaSession
 * when nothing matches. attachListener also registers a RemoteController, whose callbacks convert
 * the older state codes through toStateCode. Changes to the active sessions are batched through
 * handler message 16, which runs registerMediaSession again. release undoes these registrations,
 * and onDestroy also removes the sessions listener; onBind returns the ServiceBinder created in
 * onCreate.
 */
package steptracker.stepcounter.pedometer.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import bj.AnalyticsTracker;
import app.util.ServiceBinder;
import app.util.StepHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import music.CompatMediaSession;
import music.StateListener;

import app.widget.WeakHandler;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MusicControllerService extends NotificationListenerService
        implements RemoteController.OnClientUpdateListener, WeakHandler.Callback {
    /**
     * Replaced on every attachListener call. It is kept only if a registration succeeded, or if no
     * AudioManager was available.
     */
    private RemoteController remoteController;
    /**
     * Set only when an active session's package matches the target package, so it stays null below
     * API 21.
     */
    MediaController mediaController = null;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static class ListenerCallback<T extends StateListener> extends MediaController.Callback {
        private WeakReference<T> listenerRef;
        public ListenerCallback(T l) {
            listenerRef = new WeakReference<>(l);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            StateListener spl = listenerRef.get();
            if (spl != null) {
                Bundle bundle = new Bundle();
                // With null metadata the listener still gets an empty bundle. Otherwise ART is
                // used before ALBUM_ART, and each key is added only when its value exists.
                if (metadata != null) {
                    Bitmap bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bmp == null)
                        bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (bmp != null)
                        bundle.putParcelable("key_bmp", bmp);

                    String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                    if (title != null)
                        bundle.putString("key_title", title);
                }
                spl.onMetadataChanged(bundle);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            StateListener spl = this.listenerRef.get();
            // A null state is ignored; PlaybackState codes are passed through unchanged.
            if (spl != null && state != null) {
                spl.onStateChanged(state.getState());
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            StateListener spl = this.listenerRef.get();
            if (spl != null) {
                spl.onSessionDestroyed();
            }
        }
    }

    ListenerCallback<StateListener> callback = null;
    /**
     * Created once, on the first API 21+ pass of registerMediaSession, and removed only in
     * onDestroy.
     */
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    CompatMediaSession compatSession = null;
    private ServiceBinder<MusicControllerService> messenger;
    /**
     * Carries only message 16, the delayed rescan of active sessions.
     */
    WeakHandler<MusicControllerService> handler = null;
    private StateListener stateListener;

    // Maps RemoteControlClient play states onto the listener's state codes
    private int toStateCode(int state) {
        // Codes 1 to 5 pass through unchanged, 8 becomes 6 and 9 becomes 7; any other value, such
        // as 6 or 7, becomes 0.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return state;
            case 8:
                return 6;
            case 9:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Drops the controller and callback references without unregistering the callback.
     * compatSession is stopped but kept, so the next registerMediaSession reuses that instance.
     */
    public void reset() {
        mediaController = null;
        callback = null;
        if (compatSession != null) {
            compatSession.stop();
        }
    }

    /**
     * Returns true if either the MediaController path or the compat path connected. It returns
     * false at once when there is no target package or notification-listener access is off.
     */
    public boolean registerMediaSession() {
        Context ctx = this;
        String packageName = StepHelper.getLaunchPackage(ctx);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (!StepHelper.isNotificationListenerEnabled(ctx)) {
            return false;
        }

        boolean ret = false;
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (msm != null) {
                // The old callback is dropped before rescanning so repeated calls do not stack
                // callbacks. mediaController stays null unless a match is found below.
                if (mediaController != null && callback != null) {
                    mediaController.unregisterCallback(callback);
                    compatSession = null;
                    callback = null;
                }
                mediaController = null;
                // Each change in the active sessions queues message 16 for 500 ms later unless one
                // is already pending, so a burst of changes leads to one rescan.
                if (sessionsListener == null) {
                    sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                        @Override
                        public void onActiveSessionsChanged(List<MediaController> controllers) {
                            if (!handler.hasMessages(16)) {
                                handler.sendEmptyMessageDelayed(16, 500);
                            }
                        }
                    };
                    msm.addOnActiveSessionsChangedListener(sessionsListener, new ComponentName(this, MusicControllerService.class));
                }

                ComponentName componentName = new ComponentName(this, MusicControllerService.class);
                List<MediaController> msl = msm.getActiveSessions(componentName);
                // The first controller whose package equals the target is used; other sessions are
                // ignored.
                for (MediaController sb : msl) {
                    name = sb.getPackageName();
                    Log.d("MusicInfo", "Controller: from " + name + ", want " + packageName);
                    if (packageName.equals(name)) {
                        mediaController = sb;
                        break;
                    }
                }
                if (mediaController != null) {
                    ret = true;
                    Log.d("MusicInfo", "registerMediaSession api21");
                    // The callback wraps the stateListener current at this moment, which is why
                    // attachListener runs this method again whenever the listener changes.
                    callback = new ListenerCallback<>(stateListener);
                    mediaController.registerCallback(callback);
                }
            }
        }
        // Below API 21, or when no session matched, the compat session is tried with the same
        // package and listener.
        if (mediaController == null) {
            if (compatSession == null) {
                compatSession = new CompatMediaSession();
            }
            if (compatSession.connect(this, packageName, stateListener)) {
                ret = true;
                Log.d("MusicInfo", "registerMediaSession compat");
            }
        }
        return ret;
    }


    public void attachListener(StateListener listener) {
        stateListener = listener;
        boolean result = registerMediaSession();

        // The previous RemoteController is unregistered before it is replaced, so only one stays
        // registered.
        if (remoteController != null) {
            AudioManager oldAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (oldAm != null) {
                oldAm.unregisterRemoteController(remoteController);
            }
        }
        remoteController = new RemoteController(this, this);

        remoteController.setArtworkConfiguration(400, 400);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            try {
                // The non-short-circuit | makes registerRemoteController run even when the session
                // registration has already succeeded.
                result = result | am.registerRemoteController(remoteController);
            } catch (Exception e) {
                AnalyticsTracker.logException(this, "registerRemoteController", e, false);
            }

            // The RemoteController is dropped only if neither the session path nor the
            // RemoteController registration succeeded.
            if (!result) {
                remoteController = null;
            }
        }
    }

    /**
     * Uses the MediaController transport controls when a controller exists, and returns true for
     * any key on that path, including keys it does not handle. Otherwise the result of the compat
     * session's sendKeyEvent is returned, or false when there is no compat session.
     */
    public boolean controlPlayback(int key) {
        if (mediaController != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (key) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mediaController.getTransportControls().skipToNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mediaController.getTransportControls().skipToPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // A null playback state counts as not playing, so the toggle sends play.
                    boolean isPlaying =
                            (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING);
                    if (isPlaying) {
                        mediaController.getTransportControls().pause();
                    } else {
                        mediaController.getTransportControls().play();
                    }
                    break;
            }
        } else if (compatSession != null) {
            if (compatSession.sendKeyEvent(key)) {
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Both the down and the up event are always sent; the result is true only if both were
     * accepted.
     */
    public boolean sendKeyPress(int keyCode) {
        if (remoteController != null) {
            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            boolean down = remoteController.sendMediaKeyEvent(ke);
            ke = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            boolean up = remoteController.sendMediaKeyEvent(ke);
            return down && up;
        }
        return false;
    }

    /**
     * Clears the listener first. Unlike reset, this destroys the compat session and nulls it, and
     * it nulls remoteController only when an AudioManager is available to unregister it.
     */
    public void release() {
        stateListener = null;
        if (mediaController != null && callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaController.unregisterCallback(callback);
            }
            mediaController = null;
            callback = null;
        }
        if (compatSession != null) {
            compatSession.destroy();
            compatSession = null;
        }
        if (remoteController != null) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.unregisterRemoteController(remoteController);
                remoteController = null;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 16 comes from the delayed rescan queued by sessionsListener.
        if (msg.what == 16) {
            registerMediaSession();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        messenger = new ServiceBinder<>(this);
        handler = new WeakHandler<>(this);

        onClientSessionEvent(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();

        // The sessions listener is removed only here, not in release, so it stays in place across
        // release and attachListener cycles.
        if ((sessionsListener != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (msm != null) {
                msm.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            sessionsListener = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onClientChange(boolean b) {
        Log.d("MusicInfo", "onClientChange " + b);
    }

    @Override
    public void onClientPlaybackStateUpdate(int i) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + i);
        // Both overloads send the same converted state; position and speed are only logged.
        if (stateListener != null) {
            stateListener.onStateChanged(toStateCode(i));
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int i, long l, long l1, float v) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + i + ", " + l + ", " + l1 + ", " + v);
        if (stateListener != null) {
            stateListener.onStateChanged(toStateCode(i));
        }
    }

    @Override
    public void onClientTransportControlUpdate(int i) {
        Log.d("MusicInfo", "onClientTransportControlUpdate " + i);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        Log.d("MusicInfo", "onClientMetadataUpdate " + metadataEditor.toString());
        if (stateListener != null) {
            // Uses the same key_bmp and key_title keys as ListenerCallback, so the listener gets
            // the same bundle shape from either path.
            Bundle bundle = new Bundle();
            Bitmap bitmap = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
            if (bitmap != null) {
                bundle.putParcelable("key_bmp", bitmap);
            }

            String title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
            if (title != null) {
                bundle.putString("key_title", title);
            }
            stateListener.onMetadataChanged(bundle);
        }
    }

    /**
     * Empty hook; onCreate calls it with null arguments.
     */
    public void onClientSessionEvent(String s, Bundle bundle) {
    }
}
