/*
 * Deprecated contract for a Glide module: implementers must provide both applyOptions, to adjust
 * the GlideBuilder, and registerComponents, to add to the Registry, since neither has a default
 * body.
 */
package glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface LegacyGlideModule {

    /**
     * 应用Glide相关参数.
     *
     * @param context 上下文
     * @param builder builder
     */
    void applyOptions(Context context, GlideBuilder builder);

    void registerComponents(
            Context context, Glide glide, Registry registry);
}
