/*
 * Glide decoder for animated GIF input: it wraps the stream in a CountingInputStream, hands it to
 * the decoder supplied by GifDecoderProvider, and accepts a source only when the ANIMATE option is
 * set to true.
 */
package app.gif;

import app.decode.CountingInputStream;

import app.gifengine.GifDecoderProvider;
import app.gifengine.GifLog;
import app.gifengine.GifDecodeOptions;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Custom {@link ResourceDecoder} for GIF streams.
 */
public class GifStreamDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    @Override
    public Resource<GifDrawable> decode(
            InputStream source,
            int width,
            int height,
            Options options
    ) throws IOException {
        try {
            GifLog.log("ZoeGlideGifDecoder decode start");
            CountingInputStream countingStream = new CountingInputStream(source);
            ResourceDecoder<InputStream, GifDrawable> delegate = GifDecoderProvider.get().getDecoder();
            return delegate.decode(countingStream, width, height, options);
        } catch (Exception e) {
            // Any exception from the wrapper, the provider or the delegate is printed and rethrown
            // as IOException with the original as cause.
            e.printStackTrace();
            throw new IOException("ZoeGlideGifDecoder Decoder InputStream Exception", e);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        Boolean animate = options.get(GifDecodeOptions.ANIMATE);
        // An unset option reads as null and so counts as false.
        return animate != null && animate;
    }
}
