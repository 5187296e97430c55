package app.compat

import picker.IndexPicker
import policy.BasePolicy
import app.random.ThreadLocalRandomSource

/** Returns a [ThreadLocalRandomSource] on SDK 34 or newer, or when the SDK level can't be read. */
public open class SdkGatedPolicy : BasePolicy() {
    public override fun createPolicy(): IndexPicker {
        if (isSdkAtLeast(34)) {
            return ThreadLocalRandomSource()
        }
        return super.createPolicy()
    }

    private fun isSdkAtLeast(minSdk: Int): Boolean {
        val sdk = SdkVersion.sdkInt ?: return true
        return sdk >= minSdk
    }

    /** Reads Build.VERSION.SDK_INT by reflection; null when it is missing or not positive. */
    private object SdkVersion {
        val sdkInt: Int? = runCatching {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            field.get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
