/*
 * Supplies the DRM session manager to use for a given media item.
 */
package drm;

import media.MediaItem;

public interface DrmSessionManagerProvider {
    DrmSessionManager get(MediaItem mediaItem);
}
