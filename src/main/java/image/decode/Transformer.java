package image.decode;

import F1.x_2;

/**
 * Turns a {@link DecodeRequest} into its decoded result.
 */
public interface Transformer {

    x_2 transform(DecodeRequest decodeRequest);
}
