package ads.provider

import android.content.Context
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/** Starts the Vungle SDK for an app id and tells whether it is ready. */
object AdSdkInitializer {
    @JvmStatic
    fun initialize(context: Context, appId: String, callback: (Boolean) -> Unit) {
        if (VungleAds.isInitialized()) {
            callback(true)
            return
        }
        VungleAds.init(context, appId, object : InitializationListener {
            override fun onSuccess() = callback(true)

            override fun onError(vungleError: VungleError) = callback(false)
        })
    }
}
