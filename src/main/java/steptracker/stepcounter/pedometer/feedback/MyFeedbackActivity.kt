/*
 * Drives a feedback form built on FeedbackActivity, where the user writes text, picks feedback
 * types, gives a star rating and attaches up to six images. canSubmit is the one gate for all of
 * it: it sets the submit button's colour, shows or hides the warning, and decides whether submit
 * sends or shakes. Submitting builds a tag string and the description, turns image paths into
 * FileProvider URIs and passes them to FeedbackEmailer. Below Android 13 photo picking needs
 * READ_EXTERNAL_STORAGE, and a denial shows a PermissionDialog carrying the same action string the
 * local broadcast receiver listens for. The submitted flag survives recreation through the saved
 * state and makes the next onResume show a closing dialog.
 */
package steptracker.stepcounter.pedometer.feedback

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import utils.ActivityLauncher
import bj.AnalyticsTracker
import app.util.AnimationHelper
import app.util.FileCache
import bj.LogHelper
import app.util.LocaleUtils as LocaleWrapper
import app.util.FeedbackEmailer
import utils.ThemeHelper
import textspan.DrawableTextHelper
import dialogs.PermissionDialog
import app.reason.ReasonState
import feedbackkit.ImageListeners
import app.keyboard.KeyboardUtils
import feedback.FeedbackActivity
import java.io.File
import confirmdialog.ConfirmDialog
import confirmdialog.DialogCallback
import pedometer.steptracker.calorieburner.stepcounter.R
import app.broadcast.LocalBroadcaster as LocalBroadcastHelper
import app.widget.WeakActionReceiver as BroadcastReceiverHolder
import config.DebugFlags

/**
 * Implements ReceiverCallback so the holder built in onCreate can forward broadcasts to onReceive,
 * and OnClickListener for taps on the root and ctl_1 containers.
 */
class MyFeedbackActivity : FeedbackActivity(), BroadcastReceiverHolder.ReceiverCallback,View.OnClickListener {

    /**
     * Replaced in onCreate by the "tag" extra, which is null when the launcher did not set it; it
     * goes into both analytics events and the email call.
     */
    private var feedbackTag: String? = "";
    private var tvWarning: TextView? = null
    private var receiver: BroadcastReceiverHolder<MyFeedbackActivity>? = null
    private var warningAnimator: ObjectAnimator? = null
    /**
     * Set once the email hand-off is made, then read and cleared in onResume, so the confirm
     * dialog appears once per submission.
     */
    private var submitted = false
    /**
     * Matched in onRequestPermissionsResult; gallery picks use the separate request code 1002.
     */
    private val permissionRequestCode = 101

    override fun getPageName(): String = "feedback"

    /**
     * Passes the current text and image list to submit, so the same canSubmit check applies.
     */
    fun onPostAction() {
        submit(inputEditText.text.toString(), selectedImagePaths)
    }

    /**
     * Scrolls after the parent has added the picked items so the newest thumbnail comes into view.
     */
    override fun addItemsFromUri(uri: Uri) {
        super.addItemsFromUri(uri)
        scrollToLastItem()
    }

    override fun onPickPhoto() {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        // From Android 13 the storage check is skipped and the gallery opens at once; on older
        // versions a missing grant leads to the permission request instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            chooseGallery(this, 1002)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Prefers ACTION_PICK on the shared images collection; if no app resolves it, falls back to a
     * GET_CONTENT chooser with the same request code, so the result comes back through the same
     * path either way. Any exception is logged and nothing opens.
     */
    private fun chooseGallery(activity: Activity, requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                chooseFromFiles(requestCode)
            }
        } catch (e: Exception) {
            Log.e("feedback", "chooseGallery: " + e.message)
        }
    }

    // Fallback when no app handles the gallery pick intent
    private fun chooseFromFiles(requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // A null chooser title leaves the system default title in place.
            startActivityForResult(Intent.createChooser(intent, null), requestCode)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Called from onPickPhoto and from onReceive; the answer arrives in onRequestPermissionsResult
     * under permissionRequestCode.
     */
    private fun requestStoragePermission() {
        try {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The button stays clickable even when canSubmit is false, so a tap still reaches submit,
     * which shakes the warning; only the text colour shows readiness.
     */
    override fun updateSubmitState(editable: Editable?) {
        val canSend = canSubmit()
        submitView?.apply {
            isClickable = true
            setTextColor(ContextCompat.getColor(this@MyFeedbackActivity, if (canSend) R.color.color_feedback_post_enable else R.color.color_feedback_post))
        }
        updateWarningVisibility()
    }

    /**
     * Only the root and ctl_1 ids are handled; a click from any other view is ignored.
     */
    override fun onClick(v: View?) {
        if (v != null && (v.id == R.id.root || v.id == R.id.ctl_1)) {
            // Ẩn bàn phím ngay lập tức khi click ra ngoài
            KeyboardUtils.hideKeyboard(v.context, inputEditText)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale and theme are applied before super.onCreate so the parent inflates its views with
        // them.
        LocaleWrapper.applyLocale(this,true)
        ThemeHelper.apply(this)

        super.onCreate(savedInstanceState)

        if (DebugFlags.isDebug) {
            if (savedInstanceState != null) {
                Toast.makeText(this, "\u8fd8\u539fFeedbackActivity", Toast.LENGTH_SHORT).show()
            }
        }
        // The cache directory is prepared only on a fresh start, not when restoring from saved
        // state.
        if (savedInstanceState == null) prepareFiles()

        feedbackTag = intent.getStringExtra("tag")
        AnalyticsTracker.logEvent(this, "qust_fdback_show", feedbackTag ,"");

        // The view is kept in tvWarning because updateWarningVisibility and the shake animation
        // both need it later.
        val warning = findViewById<TextView>(R.id.tv_warning)
        tvWarning = warning
        val warningText = getString(R.string.choose_to_submit)
        warning.text = DrawableTextHelper.create(
            this,
            warningText,
            R.drawable.ic_feedback_warning,
            0
        )
        updateWarningVisibility()


        // The receiver is registered for the same action string given to PermissionDialog and is
        // unregistered in onDestroy.
        receiver = BroadcastReceiverHolder(this)
        val filter = IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY")
        LocalBroadcastHelper.getInstance(this).register(receiver!!, filter)

        ActivityLauncher.markShown(this, 1)

        // Re-runs the warning check after every edit, so the warning hides as soon as the trimmed
        // text reaches six characters.
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateWarningVisibility()
            }
        })

        findViewById<ViewGroup>(R.id.root).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.ctl_1).setOnClickListener(this)
    }

    /**
     * The last index is itemCount minus one, so three items give position 2 and an empty adapter
     * gives 0. The 600 ms delay leaves time for the new item to be laid out before the smooth
     * scroll starts.
     */
    private fun scrollToLastItem() {
        try {
            val recycler = photoList ?: return
            val adapter = recycler.adapter ?: return
            val lastPos = if (adapter.itemCount >= 1) adapter.itemCount - 1 else 0
            photoList?.postDelayed({ photoList?.smoothScrollToPosition(lastPos) }, 600)
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun updateWarningVisibility() {
        val warning = tvWarning ?: return
        // INVISIBLE rather than GONE keeps the warning's space, so the views around it do not
        // shift when it toggles.
        warning.visibility = if (!canSubmit()) View.VISIBLE else View.INVISIBLE
    }

    private fun prepareFiles() { FileCache.ensureInternalCacheDir(this) }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MyFeedback", "onDestroy: ")
        // Unregisters the receiver added in onCreate and cancels any running shake animation.
        LocalBroadcastHelper.getInstance(this).unregister(receiver!!)
        warningAnimator?.cancel()
    }
    override fun onLowMemory() {
        // Frees Glide's in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory()
        super.onLowMemory()
        Log.d("MyFeedback", "onLowMemory: ")
    }

    override fun onReceive(context: Context?, action: String, intent: Intent?) {
        // Only the gallery action string retries the permission request; any other action is
        // ignored.
        if (action == "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY") {
            requestStoragePermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as when the request is interrupted, is ignored.
        if (grantResults.isNotEmpty() && requestCode == permissionRequestCode) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                chooseGallery(this, 1002)
            } else {
                // When the rationale flag is false after a denial, the system will no longer show
                // its own prompt, so the dialog is built with true as its second argument;
                // otherwise it gets false.
                val canAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                (if (!canAsk) PermissionDialog(this, true, "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY", false, null)
                else PermissionDialog(this, false, "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY", false, null))
                    .show()
            }
        }
    }

    /**
     * True if any one of these holds: at least one image, trimmed text of six or more characters,
     * a selected type, or a star value above zero. For example, "hello" alone gives false and
     * "hello!" gives true.
     */
    private fun canSubmit(): Boolean {
        val hasImage = selectedImagePaths.isNotEmpty() && selectedImagePaths.size > 0
        val hasText = inputEditText.text?.trim()!!.length >= 6
        val typeCount = countSelectedTypes()
        LogHelper.get().debug("testt-Feedback","rateValue: " + rateLayout.starValue);

        return hasText || hasImage || typeCount > 0 ||rateLayout.starValue >0
    }

    /**
     * Counts selected options; canSubmit only needs to know whether the count is above zero.
     */
    private fun countSelectedTypes(): Int {
        var count = 0
        for (type in feedbackOptions) {
            if (type.selected) {
                count++
            }
        }
        return count
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Selections are restored only if the saved array has as many entries as the current
        // options; otherwise the defaults stay.
        savedInstanceState.getBooleanArray("extra_feedback_type_list").let { restoredList ->
            restoredList?.let {
                val feedbackTypeList = feedbackOptions
                if (it.size == feedbackTypeList.size) {
                    feedbackTypeList.forEachIndexed { index, type ->
                        type.selected = it[index]
                    }
                }
            }
        }

        // Restored paths are appended to the list and the adapter is refreshed so the thumbnails
        // reappear.
        savedInstanceState.getStringArrayList("extra_feedback_uri_list")?.let {
            if (it.size > 0) {
                selectedImagePaths.addAll(it)
                photoList?.adapter?.notifyDataSetChanged()
            }
        }
        // Restores the pending camera output URI so a capture started before recreation can still
        // be matched to its file.
        cameraImageUri = savedInstanceState.getParcelable("extra_takephoto_uri")

        // Khôi phục trạng thái đã gửi thành công
        submitted = savedInstanceState.getBoolean("extra_submit_status")

        // Cập nhật lại trạng thái Button sau khi xoay màn hình
        if (hasInputEditText()) {
            updateSubmitState(inputEditText.editableText)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showing the dialog so later resumes do not show it again;
        // dismissing the dialog finishes the activity.
        if (submitted) {
            submitted = false
            ConfirmDialog(this, object : DialogCallback {
                override fun onConfirm() {}
                override fun onCancel() {}
                override fun onDismiss() { finish() }
            }).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores selections as a boolean array in the same order as feedbackOptions, which
        // onRestoreInstanceState checks by size.
        feedbackOptions.let {
            val savedList = BooleanArray(it.size)
            it.forEachIndexed { index, type -> savedList[index] = type.selected }
            outState.putBooleanArray("extra_feedback_type_list", savedList)
        }
        outState.putStringArrayList("extra_feedback_uri_list",selectedImagePaths)
        outState.putParcelable( "extra_takephoto_uri",cameraImageUri)

        // Lưu trạng thái đã gửi thành công
        outState.putBoolean("extra_submit_status", submitted)
    }

    /**
     * Sets up, before the parent initialises, the image-change listener that re-checks submit
     * state, the FileProvider authority used in submit, the six-image limit and the button style
     * with its drawables and colours.
     */
    override fun preInitialize() {
        setImageListener(object : ImageListeners.Listener {
            override fun onChanged(count: Int) {
                updateSubmitState(inputEditText.editableText)
                updateWarningVisibility()
            }
        })

        authority = "pedometer.steptracker.calorieburner.stepcounter.fileprovider"
        maxImages = 6

        getTheme()
        feedbackStyle = (
            ReasonState(
                R.drawable.feedback_shape_bg_button_gray,
                R.drawable.feedback_shape_bg_button,
                Color.parseColor("#242424"),
                Color.parseColor("#ffffff")
            )
        )
    }

    override fun onRemoveClick(pos: Int) {
        // Out-of-range positions are ignored, so a stale click cannot remove the wrong item or
        // throw.
        if (pos in 0 until selectedImagePaths.size) {
            selectedImagePaths.removeAt(pos)
            updateAddButton()
            photoList?.adapter?.notifyDataSetChanged()
            updateSubmitState(inputEditText.text)
        }
    }

    override fun submit(desc: String?, list: List<String>?) {
        updateWarningVisibility()
        if (canSubmit()) {
            // When the rating row is visible, the tag starts with a rating letter and an
            // underscore: 0 stars give "L", 1 to 4 give "M", and any other value gives "H". The
            // selected type tags follow with no separator, so 4 stars with type tags "a" and "b"
            // give "M_ab".
            val showRating = rateLayout.getVisibility() == View.VISIBLE;
            val result = StringBuilder()
            val tag1 =  StringBuilder()
            if (showRating){

                val value = rateLayout.getStarValue()

                var temp =if (value!=0){
                    when(value){
                        1,2,3,4->"M"
                        else -> "H"
                    }
                }else{
                    "L"
                }

                tag1.append(temp).append("_");
            }

            for (type in feedbackOptions) {
                if (type.selected) {
                    tag1.append(type.tag)
                }
            }

            var tag2 = tag1.toString();
            // The suffix is stripped only when it is the trailing underscore, as when the rating
            // shows but no type is selected: "M_" becomes "M".
            if (tag1.contains("_")){
                tag2 = tag1.removeSuffix("_").toString()
            }
            result.append(tag2);

            // The description follows the tag on a new line in the email body.
            desc?.let { result.append("\n").append(it) }

            // The submit event label joins the built tag and the launch tag, for example
            // "M_ab_settings".
            AnalyticsTracker.logEvent(this, "qust_fdback_submit", "${tag2}_$feedbackTag" ,"");
            val uris = mutableListOf<Uri>()
            val auth = authority
            if (auth != null && list != null) {
                // Each path becomes a content URI under the authority set in preInitialize; with
                // no authority or no list, the email goes without attachments.
                list.forEach { path -> uris.add(FileProvider.getUriForFile(this, auth, File(path))) }
            }
            FeedbackEmailer.sendFeedbackEmail(this, result.toString(), uris,feedbackTag)
            // Marks the submission so onResume shows the confirm dialog when the user comes back
            // from the email app.
            submitted = true
        } else {
            // The shake animator is created once and restarted on each failed attempt.
            if (warningAnimator == null) {
                warningAnimator = AnimationHelper.shake(tvWarning!!)
            }
            warningAnimator?.start()
        }
    }


    /**
     * launch and the two-argument start do the same thing; both pass only the "tag" extra, which
     * onCreate reads.
     */
    companion object Launcher{
        @JvmStatic
        fun launch(context: Context, tag: String) {
            Intent(context, MyFeedbackActivity::class.java).apply {
                putExtra("tag", tag)
            }.let {
                ActivityLauncher.start(context, it)
            }
        }
        @JvmStatic
        fun start(context: Context, tag: String) = launch(context, tag)

        /** The debug page's variants: [isVip] opens the white page, [type] 1 shows the rating and 2 hides it. */
        @JvmStatic
        fun start(context: Context, tag: String, isVip: Boolean, type: Int) {
            // Adds the white-background and style extras described above, alongside the tag.
            Intent(context, MyFeedbackActivity::class.java).apply {
                putExtra("tag", tag)
                putExtra("extra_feedback_theme_bg_white", isVip)
                putExtra("extra_feedback_style", type)
            }.let {
                ActivityLauncher.start(context, it)
            }
        }

        @JvmStatic
        fun launchWithStar(context: Context, tag: String,star:Int) {
            // Adds a "star" extra next to the tag; this class does not read it itself.
            Intent(context, MyFeedbackActivity::class.java).apply {
                putExtra("tag", tag)
                putExtra("star", star)
            }.let {
                ActivityLauncher.start(context, it)
            }
        }
    }
}
