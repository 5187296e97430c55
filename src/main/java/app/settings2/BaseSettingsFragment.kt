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

    fun setOnClickById(viewId: Int, onClickListener: View.OnClickListener) {
        l0()?.findViewById<View>(viewId)?.setOnClickListener(onClickListener)
    }

    fun setThrottledClickById(viewId: Int, onClickListener: View.OnClickListener) {
        l0()?.findViewById<View>(viewId)?.setThrottledClickListener {
            onClickListener.onClick(it)
        }
    }

    fun bindSwitch(viewId: Int, key: String, defaultValue: Boolean) {
        val switchView: SwitchCompat = O1().findViewById(viewId)
        switchView.isChecked = AppSettings.boolPref(N1(), key, null, defaultValue)
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            saveSwitchState(key, defaultValue, buttonView, isChecked)
        }
    }

    fun bindEditText(viewId: Int, key: String, defaultValue: String) {
        val editText: EditText = O1().findViewById(viewId)
        editText.setText(Prefs.readString(N1(), key, defaultValue))
        // the edited text is written back from the lifecycle callback
        lifecycle.a(object : DefaultLifecycleObserver {
            override fun p(owner: LifecycleOwner) {
                super.p(owner)
                Prefs.writeString(N1(), key, editText.text.toString())
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreatedSetup(view, savedInstanceState)
    }

    override fun a1() {
        super.a1()
        isResumed = false
    }

    override fun f1() {
        super.f1()
        isResumed = true
    }

    private fun saveSwitchState(key: String, defaultValue: Boolean, button: CompoundButton, checked: Boolean) {
        AppLogger.getInstance().d(StringDecoder.decode("", ""), "set: $key = $checked")
        AppSettings.boolPref(N1(), key, checked, defaultValue)
    }
}
