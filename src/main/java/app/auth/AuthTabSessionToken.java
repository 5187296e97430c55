/*
 * Identifies an Auth Tab session by an IAuthTabCallback, a PendingIntent, or both, and gives
 * tokens value equality. The constructor rejects a token with neither. equals and hashCode compare
 * the PendingIntent when one is present and otherwise fall back to the callback's binder. An empty
 * anonymous AuthTabCallback is created only when a callback is supplied.
 */
package app.auth;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.support.customtabs.IAuthTabCallback;

import androidx.annotation.Nullable;

public final class AuthTabSessionToken {

	@Nullable
	private final IAuthTabCallback callback;

	@Nullable
	private final PendingIntent pendingIntent;

	@Nullable
	private final AuthTabCallback authTabCallback;

	public AuthTabSessionToken(@Nullable IAuthTabCallback callback, @Nullable PendingIntent pendingIntent) {
		// At least one identifier is required because equals and hashCode need one of them to
		// compare; with neither, requireBinder would throw.
		if (callback == null && pendingIntent == null) {
			throw new IllegalStateException(
					"AuthTabSessionToken must have either a session id or a callback (or both).");
		}
		this.callback = callback;
		this.pendingIntent = pendingIntent;
		this.authTabCallback = this.callback == null ? null : new AuthTabCallback() {

		};
	}

	private IBinder requireBinder() {
		if (callback == null) {
			throw new IllegalStateException("AuthTabSessionToken must have valid binder or pending session");
		}
		return callback.asBinder();
	}

	@Nullable
	public IBinder getBinder() {
		if (callback == null) return null;
		return callback.asBinder();
	}

	@Nullable
	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AuthTabSessionToken)) {
			return false;
		}
		AuthTabSessionToken otherToken = (AuthTabSessionToken) obj;
		// A token with a PendingIntent never equals one without, even when their binders match.
		if ((getPendingIntent() == null) != (otherToken.getPendingIntent() == null)) {
			return false;
		}
		if (getPendingIntent() != null) {
			return getPendingIntent().equals(otherToken.getPendingIntent());
		} else {
			// Reached only when both tokens lack a PendingIntent, so the constructor guarantees
			// each has a callback and requireBinder will not throw.
			return requireBinder().equals(otherToken.requireBinder());
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so equal tokens get equal hash codes.
		return getPendingIntent() != null ? getPendingIntent().hashCode() : requireBinder().hashCode();
	}
}
