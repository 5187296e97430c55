/*
 * Shows a compact music player whose controls drive whichever media app StepHelper reports as the
 * launch package. onCreateView binds the views, then refreshPlayer decides between the controls
 * and a fallback message and binds MusicControllerService with a PlayerCallback. The service (or a
 * CompatMediaSession) reports state and metadata through that callback, which stores them in
 * fields and calls updateViews. Button clicks become media key codes that sendMediaKey tries on
 * the service or session first, then as broadcasts. onResume and a local broadcast rebuild the
 * connection, and onDestroyView tears everything down.
 */
package app.fragments;

import app.util.StepHelper;

import app.dialog2.MessageDialog;

import music.CompatMediaSession;
import music.StateListener;

import app.base.StringDecoder;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.broadcast.LocalBroadcaster;
import app.util.ServiceBinder;
import app.widget.WeakActionReceiver;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.service.MusicControllerService;

public class MusicPlayerFragment extends BaseStateFragment implements
        View.OnClickListener, WeakActionReceiver.ActionListener {

	/**
	 * titleView is bound to R.id.subtitle and subtitleView to R.id.title; the rest of the class
	 * uses them by these field names.
	 */
	ImageView playPauseButton, previousButton, nextButton, albumArtView, actionButton, closeButton;
	TextView titleView, subtitleView;
	ViewGroup container;

	private CompatMediaSession legacyController = null;
	private ServiceConnection serviceConnection;
	private MusicControllerService musicService;

	private PlayerCallback callback;
	/**
	 * Starts at 0, which matches PlaybackState.STATE_NONE, so updateViews leaves the play/pause
	 * icon from the layout until a real state arrives.
	 */
	private int playState;
	private String trackTitle;
	private Bitmap albumArt;

	/**
	 * Refreshed from StepHelper.getLaunchPackage in refreshPlayer, onResume and onClick;
	 * lastPackage lets onResume skip the receiver query when it has not changed.
	 */
	private String playerPackage = null;
	private String lastPackage = null;
	/**
	 * True when StepHelper.queryReceiversFiltered returns at least one entry for playerPackage;
	 * sendMediaKey then sends keys to that package.
	 */
	private boolean hasPlayerApp = false;
	private WeakActionReceiver<MusicPlayerFragment> receiver = null;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void bindMusicService(Context context) {
		// The connection object is kept so onDestroyView can unbind with it.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name,
										   IBinder service) {
				musicService = (MusicControllerService) ((ServiceBinder) service)
						.getService();
				// callback must already be set, because refreshPlayer creates it before calling
				// this method.
				musicService.attachListener(callback);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				musicService = null;
				// Clearing callback lets onResume see it as null and run refreshPlayer again to
				// rebuild the connection.
				callback = null;
			}
		};
		context.bindService(new Intent(context, MusicControllerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void bindViews(View view) {
		container = (ViewGroup) view.findViewById(R.id.layoutMusicPlayer);
		titleView = container.findViewById(R.id.subtitle);
		playPauseButton = container.findViewById(R.id.imgPlayPause);
		nextButton = container.findViewById(R.id.imgNext);
		previousButton = container.findViewById(R.id.imgPrevious);
		albumArtView = container.findViewById(R.id.imgAlbumArt);
		actionButton = container.findViewById(R.id.imgAction);
		closeButton = container.findViewById(R.id.imgClose);
		subtitleView = container.findViewById(R.id.title);
	}

	private void refreshPlayer(Context context) {
		playerPackage = StepHelper.getLaunchPackage(context);
		boolean foundPlayer = !TextUtils.isEmpty(playerPackage);
		boolean hasListener = StepHelper.isNotificationListenerEnabled(context);
		boolean hasPlayer = foundPlayer && hasListener;
		// INVISIBLE rather than GONE keeps each hidden view's space, so the layout does not shift
		// when the mode flips.
		int viewVisible = hasPlayer ? View.VISIBLE : View.INVISIBLE;
		int otherVisible = !hasPlayer ? View.VISIBLE : View.INVISIBLE;

		titleView.setVisibility(viewVisible);
		playPauseButton.setVisibility(viewVisible);
		previousButton.setVisibility(viewVisible);
		nextButton.setVisibility(viewVisible);
		albumArtView.setVisibility(viewVisible);
		actionButton.setVisibility(viewVisible);

		subtitleView.setVisibility(otherVisible);
		closeButton.setVisibility(otherVisible);

		// Visibility has already been updated, so with no listener access or no player the
		// fragment shows the fallback views and stops here without creating a callback.
		if (!hasListener || TextUtils.isEmpty(playerPackage)) return;
		callback = new PlayerCallback();

		hasPlayerApp = StepHelper.queryReceiversFiltered(
				context.getApplicationContext().getPackageManager(),
				playerPackage, null).size() > 0;

		lastPackage = playerPackage;

		if (StepHelper.isNotificationListenerEnabled(context)) {
			bindMusicService(context);
			return;
		}

		legacyController = new CompatMediaSession();
		if (!legacyController.connect(context, playerPackage, callback)) {
			legacyController.destroy();
			legacyController = null;
		}
	}

	private void setClickListeners() {
		container.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	/**
	 * Tries in order: the bound service's controlPlayback, else the legacy session's sendKeyEvent;
	 * if neither consumes the key, sends it to playerPackage when hasPlayerApp is true, otherwise
	 * asks the service's sendKeyPress and, if that fails or no service is bound, sends an
	 * untargeted key via StepHelper.
	 */
	private void sendMediaKey(Context context, int keyCode) {
		boolean valid = musicService != null;
		boolean consumed = valid ? musicService.controlPlayback(keyCode)
				: legacyController != null && legacyController.sendKeyEvent(keyCode);
		if (consumed) return;

		if (hasPlayerApp) {
			StepHelper.sendMediaKey(context, keyCode, playerPackage);
			return;
		}

		// With no service, consumed is always false here because of the return above, so the
		// untargeted send always runs.
		if (valid ? !musicService.sendKeyPress(keyCode) : !consumed)
			StepHelper.sendMediaKey(context, keyCode, null);
	}

	private void updateViews() {
		// Callbacks can arrive after the fragment has detached; the null context check skips view
		// updates then.
		if (getContext() == null) return;
		switch (playState) {
			case PlaybackState.STATE_STOPPED:
			case PlaybackState.STATE_PAUSED:
				playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
				break;
			case PlaybackState.STATE_PLAYING:
				playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
				break;
		}

		// GONE here, unlike the INVISIBLE used in refreshPlayer, so an empty title takes no space.
		if (TextUtils.isEmpty(trackTitle)) titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(trackTitle);
		}

		if (albumArt != null) albumArtView.setImageBitmap(albumArt);
		else albumArtView.setImageResource(R.drawable.ic_music);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getContext();
		View content = inflater.inflate(
				R.layout.fragment_music_simple, container, false);

		bindViews(content);
		setClickListeners();
		// Must follow bindViews, because refreshPlayer sets visibility on the bound views.
		refreshPlayer(context);

		// The receiver holds the fragment through WeakActionReceiver and calls onAction; it is
		// unregistered in onDestroyView.
		receiver = new WeakActionReceiver<>(this);
		IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
		LocalBroadcaster.getInstance(context).registerReceiver(receiver, filter);

		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Context context = getContext();
		playPauseButton.setOnClickListener(null);
		previousButton.setOnClickListener(null);
		nextButton.setOnClickListener(null);
		actionButton.setOnClickListener(null);

		// Teardown order: stop broadcasts, release the service, drop the callback and session,
		// then unbind so the service connection is not leaked.
		if (receiver != null) {
			LocalBroadcaster.getInstance(context).unregisterReceiver(receiver);
			receiver = null;
		}

		if (musicService != null) {
			musicService.release();
			musicService = null;
		}

		callback = null;
		if (legacyController != null) {
			legacyController.destroy();
			legacyController = null;
		}

		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	/**
	 * Does nothing until onCreateView has bound container.
	 */
	public void setContainerVisibility(int visibility) {
		if (container == null) return;
		container.setVisibility(visibility);
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getContext();
		playerPackage = StepHelper.getLaunchPackage(context);
		// Repeats the receiver query only when the launch package differs from the last one seen,
		// e.g. after the user picks another player.
		if (!playerPackage.equals(lastPackage) && context != null)
			hasPlayerApp = StepHelper.queryReceiversFiltered(
					context.getApplicationContext().getPackageManager(),
					playerPackage, null).size() > 0;
		lastPackage = playerPackage;

		// A null callback with listener access now enabled, e.g. after granting it in system
		// settings or after a service disconnect, gets a fresh refreshPlayer.
		if (callback == null && StepHelper.isNotificationListenerEnabled(context))
			refreshPlayer(context);
	}

	@Override
	public void onClick(View vw) {
		Context context = vw.getContext();

		// Retries the package lookup on click; with still no player, an error dialog replaces any
		// action.
		if (TextUtils.isEmpty(playerPackage)) {
			playerPackage = StepHelper.getLaunchPackage(context);
			if (TextUtils.isEmpty(playerPackage)) {
				StepHelper.showErrorDialog(context);
				return;
			}
		}

		// Without a callback or notification listener access, a MessageDialog is shown instead of
		// sending keys.
		if (callback == null && !StepHelper.isNotificationListenerEnabled(context)) {
			new MessageDialog(context).show();
			return;
		}

		switch (vw.getId()) {
			case R.id.imgPlayPause:
				sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				break;
			case R.id.imgPrevious:
				sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
				break;
			case R.id.imgNext:
				sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
				break;
			case R.id.imgAction:
				StepHelper.launchMusicApp(context); break;
			case R.id.layoutMusicPlayer:
				if (TextUtils.isEmpty(playerPackage))
					StepHelper.launchMusicApp(context);
				break;
		}
	}

	@Override
	public void onAction(Context context, String action, Intent intent) {
		FragmentActivity activity = getActivity();
		// Only the one decoded action is handled; without listener access it prompts, otherwise
		// the player is rebuilt.
		if (activity != null && StringDecoder.decode("", "").equals(action)) {
			if (callback == null && !StepHelper.isNotificationListenerEnabled(activity)) {
				new MessageDialog(activity).show();
				return;
			}

			refreshPlayer(activity);
		}
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	/**
	 * Runs on the fragment's state, writing playState, trackTitle and albumArt and redrawing; it
	 * is what the service or session reports to.
	 */
	private class PlayerCallback implements StateListener {
		@Override
		public void onStateChanged(int state) {
			playState = state;
			updateViews();
		}

		@Override
		public void onMetadataChanged(Bundle metadata) {
			// Falls back to a decoded default when the title key is absent.
			trackTitle = metadata.getString(StringDecoder.decode("", ""),
					StringDecoder.decode("", ""));
			albumArt = (Bitmap) metadata.getParcelable(StringDecoder.decode("", ""));

			updateViews();
		}

		@Override
		public void onSessionDestroyed() {
			// Either the service is reset or the session stopped, depending on which one is
			// present.
			if (musicService != null) musicService.reset();
			if (legacyController != null) legacyController.stop();
		}
	}
}
