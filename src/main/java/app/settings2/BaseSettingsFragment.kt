/*
 * Base for the settings screens: a subclass supplies a layout id and a setup hook, and this class
 * inflates the layout and calls the hook from onViewCreated, so the helpers below can find child
 * views. The bind helpers tie a SwitchCompat or EditText to a stored value under a key. Each reads
 * the value once when bound. A switch writes back on every change, and an edit text writes back
 * when the view is destroyed. The click helpers attach listeners by view id.
 */
package app.settings2

import app.animation.setThrottledClickListener
import app.base.StringDecoder
import app.constants.Prefs
import app.util.AppLogger
import app.util.AppSettings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class BaseSettingsFragment : Fragment() {

    private val label = StringDecoder.decode("", "")

    private var isResumed = false

    abstract fun getLayoutId(): Int

    abstract fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?)

    /**
     * Uses the nullable view, so a call made before the view exists, or with an id absent from the
     * layout, does nothing instead of throwing.
     */
    fun setOnClickById(viewId: Int, onClickListener: View.OnClickListener) {
        view?.findViewById<View>(viewId)?.setOnClickListener(onClickListener)
    }

    /**
     * Does the same lookup as setOnClickById, but goes through the setThrottledClickListener
     * extension and forwards the clicked view to the given listener.
     */
    fun setThrottledClickById(viewId: Int, onClickListener: View.OnClickListener) {
        view?.findViewById<View>(viewId)?.setThrottledClickListener {
            onClickListener.onClick(it)
        }
    }

    fun bindSwitch(viewId: Int, key: String, defaultValue: Boolean) {
        // Must run while the view exists, as it does from onViewCreatedSetup. requireView throws
        // otherwise, and the !! throws if the id is not in the layout.
        val switchView: SwitchCompat = requireView().findViewById(viewId)!!
        // Passes null as the third argument, where saveSwitchState passes the new state. The
        // stored state is applied before the listener is attached, so restoring it does not write
        // anything back.
        switchView.isChecked = AppSettings.boolPref(requireContext(), key, null, defaultValue)
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            saveSwitchState(key, defaultValue, buttonView, isChecked)
        }
    }

    fun bindEditText(viewId: Int, key: String, defaultValue: String) {
        val editText: EditText = requireView().findViewById(viewId)!!
        editText.setText(Prefs.readString(requireContext(), key, defaultValue))
        // the edited text is written back when this view's lifecycle ends
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Reads the field at that moment, so only the final text is stored. requireContext
                // throws if the fragment is no longer attached by then.
                Prefs.writeString(requireContext(), key, editText.text.toString())
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after every view creation, including a recreated view, so subclasses bind their
        // listeners to the current views each time.
        onViewCreatedSetup(view, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    /**
     * buttonView is not used. The key is written with the new checked value and the same default
     * that bindSwitch reads with.
     */
    private fun saveSwitchState(key: String, defaultValue: Boolean, button: CompoundButton, checked: Boolean) {
        AppLogger.getInstance().d(StringDecoder.decode("", ""), "set: $key = $checked")
        AppSettings.boolPref(requireContext(), key, checked, defaultValue)
    }
}
