package image.decode;

import androidx.media3.common.Metadata;

/**
 * Turns a {@link DecodeRequest} into its decoded result.
 */
public interface Transformer {

    Metadata transform(DecodeRequest decodeRequest);
}
