/*
 * An abstract Android screen that sells an ad-removal product and reacts to the billing outcome.
 * Subclasses supply the layout, the product (a SubscriptionHelper), the purchased check, UI
 * refresh and click tracking; this class sizes text from the screen's aspect ratio and runs the
 * purchase. A purchase runs as a product-detail query, then offer selection, then launching the
 * billing flow. Results from the billing listener, the PurchaseManager check listeners and the
 * local broadcast receiver become WeakHandler message codes 11–19, so onMessage is the one place
 * where the UI reacts. The flags isRestoring and purchasePending link startPurchase to the later
 * callbacks and are saved across recreation.
 */
package steptracker.stepcounter.pedometer.billing.removead

import app.analytics.Analytics
import app.analytics.AnalyticsCategory
import app.analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import billing1.BillingEventListener
import billing1.ProductQueryCallback as ProductQueryListener
import purchase.PurchaseFlowLauncher as BillingManager
import billingflow.BillingStateListener
import app.config2.FeatureFlags
import billingflow.RemoteFlags
import app.broadcast.LocalBroadcaster
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import common.AdIdUtils
import app.util.AppLogger
import app.util.AppSettings
import app.util.ListUtils
import app.util.StatusHelper
import app.util.TextAutoSize
import app.util.ToastHelper
import common.UserStatus
import app.base.StringDecoder
import app.dialog2.UpdatePromptDialog
import app.config.DensityUtils
import app.widget.WeakActionReceiver
import app.widget.WeakHandler
import app.config.DensityUtils as DimenUtils
import app.billing.SubscriptionHelper
import billing3.BillingManager as BillingClientManager
import app.billing.PurchaseManager
import settings.UserPrefs
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.MyApp
import app.util.LocaleUtils as LanguageUtils
import app.countdown.SafeClickListener
import app.widget.WidgetUpdater

/**
 * Each listener role is wired separately: the handler at construction, the broadcast receiver and
 * PurchaseManager listeners in onCreate, the BillingEventListener through launchBillingFlow, and
 * the BillingClientManager purchase listener only when the activity is recreated.
 */
abstract class RemoveAdBaseActivity : AdBaseActivity(), WeakHandler.MessageListener,
    BillingEventListener, WeakActionReceiver.ActionListener, RemoveAdDialog.Listener {

    /**
     * Created in onCreate and set to null in onDestroy, so every use goes through a null check.
     */
    private var billingHelper: PurchaseManager? = null

    private var mPurchaseBroadcastReceiver: WeakActionReceiver<RemoveAdBaseActivity>? = null
    private val mHandler = WeakHandler<RemoveAdBaseActivity>(this)
    /**
     * Holds the firstStart argument of the last startPurchase call. It picks trackClick(4) or
     * trackClick(3) on success and is reused when the error dialog retries the purchase.
     */
    private var purchasePending = false

    /**
     * Set by startPurchase for a product not yet purchased. Cleared at the end of
     * handleBillingResult, by the error dialog's negative button, or by the need-subscribing
     * branch of onPurchaseFailed. While set, a success logs analytics and a failure shows the
     * retry dialog.
     */
    private var isRestoring = false
    private var alertDialog: AlertDialog? = null
    private var loadingDialog: UpdatePromptDialog? = null
    private fun canShowRemoveAd(): Boolean {
        return SubscriptionHelper.isSubscribedFor(this, getRemoveAdInfo())
    }

    /**
     * The code passed in decides what the positive button retries: 11 restarts the purchase with
     * the saved purchasePending, and 17 reruns the purchase check. Any other code gives a button
     * that only closes the dialog. Any exception while building or showing the dialog is printed
     * and swallowed.
     */
    private fun showErrorDialog(what: Int) {
        try {
            // Showing a dialog for a finishing or destroyed activity can fail, so nothing is shown
            // once the screen is going away.
            if (isFinishing || isDestroyed) {
                return
            }
            // Cancels the dialog already stored in this field, so repeated failures do not stack
            // dialogs.
            if (alertDialog != null && alertDialog!!.isShowing) {
                alertDialog!!.cancel()
            }

            val builder = AlertDialog.Builder(this)
            builder.setTitle(2131887113)
            builder.setMessage(2131887112)
            builder.setPositiveButton(2131887206) { dialog, which ->
                if (!StatusHelper.isInstalled(this)) {
                    val msg = getString(2131886931)
                    ToastHelper.showText(this, msg)
                    return@setPositiveButton
                }
                when (what) {
                    11 -> {
                        startPurchase(getRemoveAdInfo(), purchasePending)
                    }

                    17 -> {
                        requestPurchaseCheck()
                    }

                    else -> {}
                }
            }
            // Clearing isRestoring here means a later billing result is not treated as part of
            // this abandoned attempt: no analytics and no second error dialog.
            builder.setNegativeButton(2131886310) { dialog, which ->
                isRestoring = false
            }
            alertDialog = builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {}

    override fun getBackgroundColorResId(): Int {
        return 2131099821
    }

    /**
     * onCreate passes this to setContentView before any lazy view below is first read.
     */
    abstract val layoutResId: Int

    /**
     * Like the other lazy views, this is looked up on first read and fixed after that, so it must
     * not be read before setContentView in onCreate.
     */
    private val containerLayout: FrameLayout by lazy {
        findViewById(2131362832)
    }
    abstract fun isPurchased(): Boolean

    /**
     * Fits msg onto the action button on one line. It asks TextAutoSize for a size no larger than
     * dimens.continueSize within a span of screen height minus three times a dimension resource,
     * then applies that size in pixels before setting the text.
     */
    private fun showMessage(msg: String) {
        val multipleLineOffset = DimenUtils.screenHeight(this) - DimenUtils.dimenPx(this, 2131165334) * 3
        val textSize = TextAutoSize.getAutoSize(actionButton, multipleLineOffset,
            dimens.continueSize, 1, msg)
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        actionButton.text = msg
    }

    val actionButton by lazy {
        findViewById<AppCompatTextView>(2131364321)
    }
    val titleView by lazy {
        findViewById<AppCompatTextView>(2131364535)
    }
    val priceView by lazy {
        findViewById<AppCompatTextView>(2131364566)
    }
    val subtitleView by lazy {
        findViewById<AppCompatTextView>(2131364619)
    }
    abstract fun getRemoveAdInfo(): SubscriptionHelper
    /**
     * Read once, on first access. A change of status while the screen is open is not seen through
     * this value.
     */
    val proFlag: Boolean by lazy {
        UserStatus.isPro(this)
    }
    val subscribedFlag: Boolean by lazy {
        UserPrefs.isSubscribed(this)
    }
    /**
     * Built on first access by computeDimens and kept for the life of the activity.
     */
    val dimens: ScaledDimens by lazy {
        computeDimens()
    }
    /**
     * The dialog is built on the calling thread but shown through runOnUiThread. A second call
     * while it is already showing does nothing.
     */
    private fun showLoading() {
        if (isAlive()) {
            if (loadingDialog == null) {
                loadingDialog = UpdatePromptDialog(this)
            }
            runOnUiThread {
                if (loadingDialog != null && loadingDialog!!.isShowing.not()) {
                    loadingDialog!!.show()
                }
            }
        }
    }

    /**
     * Turns design sizes, given in dp for a layout designHeightDp tall, into pixel sizes in
     * proportion to the real screen height, multiplied by an extra scale. When scaled is false,
     * each size falls back to a fixed dimension resource instead.
     */
    class ScaledDimens(
        private val context: Context,
        private val designWidthDp: Float,
        private val designHeightDp: Float,
        private val headerStarDp: Float,
        private val continueDp: Float,
        private val continueHeightDp: Float,
        private val otherDp: Float,
        private val priceDp: Float,
        private val titleDp: Float
    ) {
        private var scale = 1f
        private var compact: Boolean = false
        private var scaled: Boolean = true

        /**
         * Read once. It uses the cached application context when MyApp.contextRef still holds one,
         * and the system display metrics otherwise.
         */
        private val screenHeight by lazy { computeScreenHeight() }

        private fun computeScreenHeight(): Float {
            val cachedContext = MyApp.contextRef?.get() as Context?
            return ((cachedContext?.resources?.displayMetrics?.heightPixels
                ?: Resources.getSystem().displayMetrics.heightPixels)).toFloat()
        }

        /**
         * The base is the screen height in pixels, so every scaled size grows linearly with it.
         */
        private fun baseScale(): Float {
            return screenHeight
        }

        val headerStarSize: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165334)
                // Example: headerStarDp 16, designHeightDp 640, a 2000 px tall screen and scale 1
                // give 16 / 640 × 2000 = 50 px.
                return (headerStarDp / designHeightDp) * baseScale() * scale
            }

        val continueHeight: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165478)
                // Example: 56 / 640 × 2000 px × scale 0.9 = 157.5 px. onCreate truncates this to
                // 157 for the button height.
                return (continueHeightDp / designHeightDp) * baseScale() * scale
            }

        val continueSize: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165346)
                return (continueDp / designHeightDp) * baseScale() * scale
            }

        val otherSize: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165310)
                return (otherDp / designHeightDp) * baseScale() * scale
            }

        val priceSize: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165322)
                return (priceDp / designHeightDp) * baseScale() * scale
            }

        val titleSize: Float
            get() {
                if (!scaled) return DimenUtils.dimenPx(context, 2131165430)
                return (titleDp / designHeightDp) * baseScale() * scale
            }

        fun setScaled(scaled: Boolean) {
            this.scaled = scaled
        }

        /**
         * Set only by computeDimens, for screens with an aspect ratio below 1.5. onCreate uses it
         * to add side margins to the action button.
         */
        fun isCompact(): Boolean = compact

        fun setCompact(compact: Boolean) {
            this.compact = compact
        }

        fun setScale(scale: Float) {
            this.scale = scale
        }
    }

    abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * Picks the sizing mode from the aspect ratio (height / width). Below 2.167 the sizes scale
     * with screen height, and below 1.5 the layout is also marked compact. At 2.167 or above the
     * plain dimension resources are used. Both branches use the same design constants.
     */
    private fun computeDimens(): ScaledDimens {
        val height = DensityUtils.getScreenHeight(this)
        val width = DensityUtils.getScreenWidth(this)
        // height / width ratio of the screen
        val aspect = height * 1.0f / width

        if (aspect < 2.167f) {
            // 0.38900006 is the gap 2.167 − 1.778, so the expression reduces to 1 − (aspect −
            // 1.778) × 0.3. Example: aspect 2.0 gives 1 − 0.222 × 0.3 ≈ 0.933, and aspect 1.778
            // gives 1.0. Ratios below 1.778 keep scale 1.
            val scale = if (aspect >= 1.778f) 1.0f - (0.38900006f - (2.167f - aspect)) * 0.3f else 1.0f
            val dims = ScaledDimens(
                this,
                360f,
                640f,
                16f,
                22f,
                56f,
                12f,
                14f,
                34f
            )
            dims.setScale(scale)
            dims.setCompact(aspect < 1.5f)
            return dims
        }

        // very tall screens use the plain dimension resources
        val dims = ScaledDimens(
            this,
            360f,
            640f,
            16f,
            22f,
            56f,
            12f,
            14f,
            34f
        )
        dims.setScaled(false)
        return dims
    }

    /**
     * The checks run in order: a busy helper with an already purchased product returns at once,
     * then Play services, then the installed check. A purchased product only restarts the helper
     * through start2, and nothing happens if the helper is null. Otherwise the product query
     * starts, with firstStart also acting as the offer-selection mode.
     */
    fun startPurchase(removeAdInfo: SubscriptionHelper, firstStart: Boolean) {
        if ((billingHelper != null)
            && billingHelper!!.isBusy()
            && SubscriptionHelper.isPurchasedFor(this, removeAdInfo)
        ) {
            return
        }
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (code != ConnectionResult.SUCCESS) {
            PurchaseManager.showInfoDialog(this)
            return
        }
        if (!StatusHelper.isInstalled(this)) {
            val msg = getString(2131886931)
            ToastHelper.showText(this, msg)
            return
        }
        if (SubscriptionHelper.isPurchasedFor(this, removeAdInfo)) {
            if (billingHelper != null) {
                billingHelper!!.start2()
                return
            }
        } else {
            // Must be set before the query starts, because handleBillingResult reads it to decide
            // on analytics and the retry dialog.
            isRestoring = true
            val context = this.applicationContext
            if (context != null) {
                this.purchasePending = firstStart
                queryProductDetails(context, removeAdInfo, firstStart)
            }
        }
    }

    /**
     * A success when the ad is not yet removed sends message 12, which stores the removal and
     * finishes, whether or not a restore was running. A success when the ad is already removed
     * only resets the flag. A failure shows the retry dialog (11) only while restoring. In every
     * path isRestoring ends up false.
     */
    private fun handleBillingResult(isSuccess: Boolean) {
        if (isSuccess && !AppSettings.isAdRemoved(this)) {
            if (isRestoring) {
                Analytics.logEvent(this, AnalyticsCategory.REMOVE_AD, AnalyticsEvent.PURCHASE_SUCCESS)
                // The local broadcast is sent only when AdIdUtils is enabled and no rating prompt
                // is due.
                if (AdIdUtils.isEnabled(this) && !AppSettings.shouldShowRating(this, null)) {
                    val contentIntent = Intent(StringDecoder.a("", ""))
                    contentIntent.putExtra(StringDecoder.a("", ""), true)
                    LocalBroadcaster.getInstance(this).sendBroadcast(contentIntent)
                }
            }

            mHandler.sendEmptyMessage(12)
            AppLogger.getInstance().log(this, StringDecoder.a("", ""), StringDecoder.a("", ""))
        } else if (!isSuccess) {
            if (isRestoring) {
                mHandler.sendEmptyMessage(11)
            }
        }
        if (isRestoring) {
            isRestoring = false
        }
    }

    /**
     * Unlike startPurchase, this checks the install state before Play services. It then asks the
     * helper for a background check of type 768, whose results come back as messages 13, 14, 17,
     * 18 and 19.
     */
    fun requestPurchaseCheck() {
        if (!StatusHelper.isInstalled(this)) {
            val msg = getString(2131886931)
            ToastHelper.showText(this, msg)
            return
        }
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (code != ConnectionResult.SUCCESS) {
            PurchaseManager.showInfoDialog(this)
            return
        }
        if (billingHelper != null) {
            billingHelper!!.startInBackground(false, 768)
        }
    }

    /**
     * The product type string depends on removeAdInfo.isSubs. firstStart travels into the listener
     * as preferMostTags.
     */
    private fun queryProductDetails(
        context: Context,
        removeAdInfo: SubscriptionHelper,
        firstStart: Boolean
    ) {
        val skuType = if (removeAdInfo.isSubs) StringDecoder.a("", "") else StringDecoder.a("", "")
        BillingClientManager.getInstance().queryProductDetails(
            context,
            removeAdInfo.productId,
            skuType,
            PurchaseQueryListener(context, this, removeAdInfo, firstStart)
        )
    }

    /**
     * Every failure path below ends in handleBillingResult(false). The only success path ends in
     * launchBillingFlow with one chosen offer.
     */
    inner class PurchaseQueryListener(
        private val context: Context,
        private val activity: RemoveAdBaseActivity,
        private val info: SubscriptionHelper,
        private val preferMostTags: Boolean
    ) : ProductQueryListener {

        override fun onProductDetailsLoaded(list: MutableList<ProductDetails>?) {
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().log(
                    context,
                    StringDecoder.a("", ""),
                    StringDecoder.a("", "")
                )
            }
            if (ListUtils.isNullOrEmpty(list)) {
                activity.handleBillingResult(false)
                return
            }
            // Takes the first returned product whose id equals info.productId. No match counts as
            // failure.
            val productDetails = list!!.find { info.productId == it.productId }
            if (productDetails == null) {
                activity.handleBillingResult(false)
                return
            }
            // Only subscription offers are examined. A null or empty offer list counts as failure.
            val candidates = productDetails.subscriptionOfferDetails
            if (ListUtils.isNullOrEmpty(candidates)) {
                activity.handleBillingResult(false)
                return
            }
            var offerDetails: ProductDetails.SubscriptionOfferDetails? = null
            // The loop stops after the first offer that sets offerDetails, so the result is the
            // first offer whose tags contain info.offerTag. maxTags only compares within that one
            // offer. Example: offers A [x] and B [tag, y, z] with offerTag "tag" make A skipped
            // and B chosen.
            if (preferMostTags) {
                // 取tag最多的那个
                var maxTags = 0
                for (offer in candidates!!) {
                    val tags = offer.offerTags
                    if (ListUtils.isNullOrEmpty(tags)) continue
                    for (tag in tags!!) {
                        if (info.offerTag == tag && tags.size > maxTags) {
                            maxTags = tags.size
                            offerDetails = offer
                        }
                    }
                    if (offerDetails != null) break
                }
            } else {
                // 取唯一一条tag
                for (offer in candidates!!) {
                    val tags = offer.offerTags
                    if (ListUtils.isNullOrEmpty(tags)) continue
                    for (tag in tags!!) {
                        if (info.offerTag == tag && tags.size == 1) {
                            offerDetails = offer
                        }
                    }
                    if (offerDetails != null) break
                }
            }
            if (offerDetails == null) {
                activity.handleBillingResult(false)
                return
            }
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().log(
                    context, StringDecoder.a("", ""),
                    "offerToken  = " + offerDetails.offerToken + "  " + offerDetails.offerTags
                )
            }
            activity.launchBillingFlow(context, info, productDetails, offerDetails)
        }

        /**
         * When the error text contains the message that getResponseMessage gives for code -2, the
         * loading dialog is shown before the failure is reported. Once the activity is finishing,
         * nothing is reported at all.
         */
        override fun onQueryFailed(error: String?) {
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().log(
                    activity,
                    StringDecoder.a("", ""),
                    "onQueryFailed: " + error
                )
            }
            if (activity.isFinishing || activity.isDestroyed) return
            if (error != null) {
                val responseText = BillingClientManager.getResponseMessage(-2)
                if (error.contains(responseText)) {
                    activity.showLoading()
                }
            }
            activity.handleBillingResult(false)
        }

        override fun onConnectionFailed(s: String?) {
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().log(activity, StringDecoder.a("", ""), "initFailed: " + s)
            }
            if (activity.isFinishing || activity.isDestroyed) return
            activity.handleBillingResult(false)
        }
    }

    /**
     * Builds a single ProductDetailsParams carrying the chosen offer token and passes this
     * activity to BillingManager as the listener. onDestroy removes it again.
     */
    private fun launchBillingFlow(
        context: Context,
        info: SubscriptionHelper,
        productDetails: ProductDetails,
        offerDetails: ProductDetails.SubscriptionOfferDetails
    ) {
        if (isFinishing || isDestroyed) return
        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
        productDetailsParamsBuilder.setProductDetails(productDetails)
        productDetailsParamsBuilder.setOfferToken(offerDetails.offerToken)
        val finalProductDetailsParams = productDetailsParamsBuilder.build()
        val productDetailsParamList = ArrayList<BillingFlowParams.ProductDetailsParams>()
        productDetailsParamList.add(finalProductDetailsParams)
        BillingManager.launchBillingFlow(
            this,
            productDetails.productId,
            productDetailsParamList,
            this
        )
    }

    /**
     * Purchases are deduplicated by orderId in purchasedSkuList, and only a non-empty id not seen
     * before counts. Example: a first update with order A succeeds, and a repeated update with A
     * is logged and ignored without calling handleBillingResult, which leaves isRestoring as it
     * was. A null or empty list reports failure.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase?>?) {
        val context = this.applicationContext ?: return
        if (isFinishing || isDestroyed) {
            AppLogger.getInstance().log(context, StringDecoder.a("", ""), "hasCode 1 =" + this.hashCode())
            return
        }
        if (purchases != null && purchases.isNotEmpty()) {
            var isPurchased = false
            purchases.forEach {
                val sku = (it?.orderId).orEmpty()
                if (sku.isNotEmpty() && purchasedSkuList.contains(sku).not()) {
                    purchasedSkuList.add(sku)
                    isPurchased = true
                }
            }
            if (!isPurchased) {
                AppLogger.getInstance().log(context, StringDecoder.a("", ""), StringDecoder.a("", ""))
                return
            }
            // purchasePending is true when the purchase started from RemoveAdDialog's continue
            // action or from a retry of such an attempt.
            if (purchasePending) {
                trackClick(4)
            } else {
                trackClick(3)
            }
            AppLogger.getInstance().log(
                context, StringDecoder.a("", ""),
                "RemoveAd onPurchaseSuccess list = " + purchases.size
            )
            if (AppSettings.isNotRestricted()) {
                this.runOnUiThread {
                    AppLogger.getInstance().log(context, StringDecoder.a("", ""), StringDecoder.a("", ""))
                }
            }
            handleBillingResult(true)
        } else {
            handleBillingResult(false)
        }
    }

    private fun endBillingConnection() {
        BillingClientManager.getInstance().endConnection()
    }

    // purchase ids already handled by this screen
    private val purchasedSkuList: MutableList<String> = mutableListOf()

    abstract fun getAnalyticsSource(): String
    /**
     * The error is sorted by two substrings, and the version check wins when both match. A version
     * error restarts a background check of type 512 and keeps the connection. Need-subscribing
     * shows toast 16, clears isRestoring without the retry dialog and ends the connection.
     * Anything else reports failure and ends the connection.
     */
    override fun onPurchaseFailed(error: String?) {
        val context = this.applicationContext ?: return
        if (isFinishing || isDestroyed) {
            AppLogger.getInstance().log(context, StringDecoder.a("", ""), "hasCode 2 =" + this.hashCode())
            return
        }
        AppLogger.getInstance().log(
            context, StringDecoder.a("", ""),
            "RemoveAd onPurchaseFailed error = $error"
        )
        val billingNeedSubscribing: Boolean = error?.contains(
            StringDecoder.a("", "")
        ) == true
        val billingServiceVersionError: Boolean = error?.contains(
            StringDecoder.a("", "")
        ) == true
        when {
            billingServiceVersionError -> {
                billingHelper?.startInBackground(false, 512)
            }

            billingNeedSubscribing -> {
                mHandler.sendEmptyMessage(16)
                if (isRestoring) {
                    isRestoring = false
                }
                endBillingConnection()
            }

            else -> {
                handleBillingResult(false)
                endBillingConnection()
            }
        }
    }

    /**
     * A connection failure reports failure first and only then ends the billing connection.
     */
    override fun onConnectionFailed(error: String?) {
        val context = this.applicationContext ?: return
        if (isFinishing || isDestroyed) {
            AppLogger.getInstance().log(context, StringDecoder.a("", ""), "hasCode 3 = " + this.hashCode())
            return
        }
        AppLogger.getInstance().log(context, StringDecoder.a("", ""), "RemoveAd initFailed error = $error")
        handleBillingResult(false)
        endBillingConnection()
    }

    /**
     * The single dispatch point for billing outcomes; codes it does not know are ignored. 11 and
     * 17 open the retry dialog, 12 stores the ad removal and closes, 13 and 15 close without
     * storing it, 14 and 16 only show a toast, and 18 and 19 update the action button during a
     * check.
     */
    override fun onMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        val what = msg.what
        if (isFinishing || isDestroyed) {
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().log(
                    this, StringDecoder.a("", ""), "what return= $what"
                )
            }
            return
        }
        if (AppSettings.isNotRestricted()) {
            AppLogger.getInstance().log(this, StringDecoder.a("", ""), "what = $what")
        }
        when (what) {
            11 -> {
                this.showErrorDialog(what)
                return
            }

            12 -> {
                WidgetUpdater.updateWidget(this)
                val text = getString(2131887765)
                ToastHelper.showText(this, text, true)
                // Only this branch stores the ad removal. Code 13 comes from a check that found it
                // already stored.
                AppSettings.setAdRemoved(this, true)
                finish()
            }

            13 -> {
                WidgetUpdater.updateWidget(this)
                val text = getString(2131887765)
                ToastHelper.showText(this, text, true)
                finish()
            }

            14 -> {
                val text = getString(2131886969)
                ToastHelper.showText(this, text)
                return
            }

            15 -> {
                WidgetUpdater.updateWidget(this)
                val text = getString(2131886191)
                ToastHelper.showText(this, text, true)
                finish()
            }

            16 -> {
                val text = getString(2131887424)
                ToastHelper.showText(this, text)
                return
            }

            17 -> {
                this.showErrorDialog(what)
                return
            }

            // purchase check started
            18 -> {
                if (!isPurchased()) {
                    showCheckingMessage()
                }
                return
            }

            // purchase check finished
            19 -> {
                // arg1 carries the purchaseType that the onQueryFinished listener in onCreate put
                // into the message.
                val purchaseType = msg.arg1
                val purchased = isPurchased()
                // Checks of type 768, started by requestPurchaseCheck, get no notice here. Their
                // outcome arrives as 13, 14 or 17.
                if (!purchased && purchaseType != 768) {
                    ToastHelper.showNotice(this)
                }
                showPurchaseStatus(purchased)
                return
            }
        }
    }

    /**
     * Subclasses can override this. The default puts the text on the action button through
     * showMessage.
     */
    open fun showCheckingMessage() {
        val msg = getString(2131886829)
        showMessage(msg)
    }

    open fun showPurchaseStatus(isPurchased: Boolean) {
        if (isPurchased) {
            val msg = getString(2131886313)
            showMessage(msg)
        } else {
            val msg = getString(2131887206)
            showMessage(msg)
        }
    }

    /**
     * RemoteFlags can swallow every key. While the product can be shown and isPurchased() is true,
     * every key is consumed, and a back press opens RemoveAdDialog instead of leaving.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (RemoteFlags.shouldBlockKey(this)) return true
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            trackClick(0)
        }
        if (canShowRemoveAd() && isPurchased()) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
                RemoveAdDialog.create(getRemoveAdInfo(), getAnalyticsSource())
                    .showSafely(supportFragmentManager)
            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    abstract fun refreshUi()

    abstract fun trackClick(action: Int)

    /**
     * The order matters. Saved flags are restored before anything reads them, and setContentView
     * runs before the lazy views are read. Listeners are attached before the first background
     * check of type 256 starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            purchasePending = savedInstanceState.getBoolean(StringDecoder.a("", ""), purchasePending)
            isRestoring = savedInstanceState.getBoolean(StringDecoder.a("", ""), isRestoring)
        }
        setContentView(layoutResId)
        initViews(savedInstanceState)
        // A tap on the container follows the back-key rule: with a purchased, showable product it
        // opens RemoveAdDialog, and otherwise the screen closes.
        containerLayout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                trackClick(0)
                if (canShowRemoveAd()) {
                    if (isPurchased()) {
                        RemoveAdDialog.create(getRemoveAdInfo(), getAnalyticsSource())
                            .showSafely(supportFragmentManager)
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        })
        val width = DensityUtils.getScreenWidth(this)
        // Title and subtitle share one auto size, fitted into half the screen width minus a
        // dimension, over at most 2 lines and capped at dimens.otherSize.
        val offset = (width / 2f) - resources.getDimension(2131165428)
        val subtitle = getString(2131887449)
        val subtitle2 = LanguageUtils.toStyledText(subtitle)
        val title = getString(2131887107)
        val title2 = LanguageUtils.toStyledText(title)
        val titleSize = TextAutoSize.getAutoSizeFromView(subtitleView,
            offset,
            dimens.otherSize,
            2,
            true,
            subtitle2,
            title2
        )
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.otherSize)
        titleView.text = title2
        subtitleView.text = subtitle2

        subtitleView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                FeatureFlags.onSubtitleClick(this@RemoveAdBaseActivity)
            }
        })

        titleView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                FeatureFlags.onTitleClick(this@RemoveAdBaseActivity)
            }
        })
        priceView.text = LanguageUtils.toStyledText(getString(
            2131887144
        )
        )
        // Tapping the price runs a purchase check rather than a purchase.
        priceView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                trackClick(1)
                requestPurchaseCheck()
            }
        })

        // The receiver holds the activity weakly and forwards matching actions to onAction.
        // onDestroy unregisters it.
        mPurchaseBroadcastReceiver = WeakActionReceiver<RemoveAdBaseActivity>(this)
        // 注册广播
        val purchaseReceiverFilter =
            IntentFilter(StringDecoder.a("", ""))
        val broadcaster =
            LocalBroadcaster.getInstance(this)
        broadcaster.registerReceiver(mPurchaseBroadcastReceiver!!, purchaseReceiverFilter)

        billingHelper = PurchaseManager(this, false)
        // The query start and finish callbacks become messages 18 and 19, with purchaseType as
        // arg1. The handler then delivers them to onMessage.
        billingHelper!!.setStateListener(object : PurchaseManager.FlowListener {

            override fun onQueryStarted(purchaseType: Int) {
                val message = Message.obtain(mHandler, 18, purchaseType, 0)
                message.sendToTarget()
            }

            override fun onQueryFinished(purchaseType: Int) {
                val message = Message.obtain(mHandler, 19, purchaseType, 0)
                message.sendToTarget()
            }

        })
        billingHelper?.setListener(object : BillingStateListener {

            // 256 comes from the onCreate check, 512 from the version-error retry and 768 from
            // requestPurchaseCheck. For 768, an unfinished result reports the stored ad state
            // through 13 or 14, and a finished one opens the retry dialog (17).
            override fun onCheckResult(mode: Int, finished: Boolean, msg: String?) {
                super.onCheckMode(mode)
                when (mode) {
                    256 -> {
                        if (AppSettings.isAdRemoved(this@RemoveAdBaseActivity)) {
                            mHandler.sendEmptyMessage(15)
                        }
                    }

                    512 -> {
                        if (!finished && AppSettings.isAdRemoved(this@RemoveAdBaseActivity)) {
                            mHandler.sendEmptyMessage(15)
                        }
                    }

                    768 -> {
                        if (!finished) {
                            if (AppSettings.isAdRemoved(this@RemoveAdBaseActivity)) {
                                mHandler.sendEmptyMessage(13)
                            } else {
                                mHandler.sendEmptyMessage(14)
                            }
                        } else {
                            mHandler.sendEmptyMessage(17)
                        }
                    }
                }
            }
        })

        // The button starts with firstStart false, so the offer must carry exactly the one tag,
        // and a success is tracked as 3.
        actionButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                trackClick(2)
                startPurchase(getRemoveAdInfo(), false)
            }
        })
        val decorateView = actionButton
        // Example: on a compact 1280 px tall screen each side margin is 64 px.
        if (dimens.isCompact()) {
            val layoutParams = decorateView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.marginStart = (DimenUtils.screenHeight(this) * 0.05f).toInt()
                layoutParams.marginEnd = (DimenUtils.screenHeight(this) * 0.05f).toInt()
            }
        }

        decorateView.layoutParams.height = dimens.continueHeight.toInt()
        val sideMargin = DimenUtils.dimenPixelSize(this, 2131165334)
        subtitleView.setPaddingRelative(sideMargin, dimens.headerStarSize.toInt(), sideMargin, dimens.headerStarSize.toInt())
        titleView.setPaddingRelative(sideMargin, dimens.headerStarSize.toInt(), sideMargin, dimens.headerStarSize.toInt())
        refreshUi()
        // Starts the initial check of type 256. The onCheckResult branch for 256 sends message 15
        // when the ad is already removed.
        billingHelper?.startInBackground(true, 256)
        if (isPurchased()) {
            val msg = getString(2131886313)
            showMessage(msg)
        }
        if (savedInstanceState != null) {
            if (AppSettings.isNotRestricted()) {
                Log.i(StringDecoder.a("", ""), StringDecoder.a("", ""))
            }
            // Only a recreated activity registers itself again as BillingClientManager's purchase
            // listener.
            BillingClientManager.getInstance().setPurchaseListener(this, this)
        }
    }

    /**
     * Removing all handler messages keeps queued codes from reaching a destroyed screen.
     * billingHelper becomes null only after it has been disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BillingManager.removeListener(this)
        billingHelper?.dispose()
        mHandler.removeCallbacksAndMessages(null)
        if (mPurchaseBroadcastReceiver != null) {
            val broadcaster =
                LocalBroadcaster.getInstance(this)
            broadcaster.unregisterReceiver(mPurchaseBroadcastReceiver!!)
        }
        billingHelper = null
    }

    /**
     * These keys must match the ones that onCreate reads to restore both flags.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(StringDecoder.a("", ""), this.isRestoring)
        outState.putBoolean(StringDecoder.a("", ""), this.purchasePending)
    }

    /**
     * The first start is skipped because onCreate has just started the background check. Later
     * starts, such as a return to the screen, call start2.
     */
    override fun onStart() {
        super.onStart()
        if (!firstStart) {
            billingHelper?.start2()
        }
        firstStart = false
    }

    override fun onAction(context: Context?, action: String, intent: Intent?) {
        if (action == StringDecoder.a("", "")) {
            refreshUi()
        }
    }

    /**
     * This screen-start flag is separate from startPurchase's firstStart parameter.
     */
    private var firstStart = true

    /**
     * Continuing from RemoveAdDialog passes true, so the offer is picked by tag match, and a
     * success is tracked as 4.
     */
    override fun onContinuePurchase() {
        startPurchase(getRemoveAdInfo(), true)
    }

    /**
     * 对话框取消
     */
    override fun onClose() {
        // Closing RemoveAdDialog closes this screen as well.
        finish()
    }
}
