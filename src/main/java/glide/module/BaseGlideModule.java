/*
 * Supplies an empty registerComponents, so subclasses override it only when they need to add
 * components to Glide's Registry.
 */
package glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseGlideModule {

    public void registerComponents(
            Context context, Glide glide, Registry registry) {
    }
}
