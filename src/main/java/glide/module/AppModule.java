package glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class AppModule extends BaseGlideModule {

    public boolean isManifestParsingEnabled() {
        return true;
    }

    /**
     * 应用Glide相关参数.
     *
     * @param context 上下文
     * @param builder builder
     */
    public void applyOptions(Context context, GlideBuilder builder) {
        // Do nothing.
    }
}
