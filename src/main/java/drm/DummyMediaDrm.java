/*
 * MediaDrmBridge that performs no DRM work. openSession throws MediaDrmException and getCryptoType
 * returns 1. The listener setter, release and removeKeys do nothing. Every remaining key,
 * provisioning, crypto and session method throws IllegalStateException. A caller can install it
 * wherever a bridge is required, but no session ever opens, so the per-session methods are never
 * reached through a working session.
 */
package drm;

import crypto.DrmCrypto;

import android.media.MediaDrmException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DummyMediaDrm implements MediaDrmBridge {

    @Override
    public void setOnEventListener(MediaDrmBridge.OnEventListener listener) {
        // Do nothing.
    }

    @Override
    public MediaDrmBridge.ProvisionRequest getProvisionRequest() {
        throw new IllegalStateException();
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        throw new IllegalStateException();
    }

    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        throw new IllegalStateException();
    }

    @Override
    public MediaDrmBridge.KeyRequest getKeyRequest(
            byte[] scope,
            List<DrmInitInfo.SchemeData> schemeDatas,
            int keyType,
            HashMap<String, String> optionalParameters) {
        throw new IllegalStateException();
    }

    @Override
    public byte[] openSession() throws MediaDrmException {
        // Throws the checked exception that openSession declares, not IllegalStateException, so a
        // caller's normal handling of a failed session open also covers this case.
        throw new MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.");
    }

    @Override
    public void closeSession(byte[] sessionId) {
        throw new IllegalStateException();
    }

    @Override
    public int getCryptoType() {
        // Reports 1 even though no session can ever be opened.
        return 1;
    }

    @Override
    public DrmCrypto createMediaCrypto(byte[] initData) {
        throw new IllegalStateException();
    }

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) {
        throw new IllegalStateException();
    }

    @Override
    public boolean requiresSecureDecoder(byte[] sessionId, String mimeType) {
        throw new IllegalStateException();
    }

    @Override
    public void removeKeys(byte[] keySetId) {}
}
