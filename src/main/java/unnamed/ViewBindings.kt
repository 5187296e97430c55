package unnamed

import android.app.Activity
import android.view.View
import app.countdown.SafeClickListener
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Views of an activity found by id on first use: `val button: View by ViewBindings.bindView(this, id)`. */
object ViewBindings {
    fun <T : View> bindView(activity: Activity, id: Int): ReadOnlyProperty<Any?, T> =
        FoundView { activity.findViewById<T>(id) }
}

/** `val button: View by bindView(id)` in an activity. */
fun <T : View> Activity.bindView(id: Int): ReadOnlyProperty<Any?, T> = ViewBindings.bindView(this, id)

/** Runs the action on a click, ignoring clicks within 500 ms of the last one taken. */
fun View.clickWithDebounce(action: () -> Unit) {
    setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            action()
        }
    })
}

private class FoundView<T>(private val find: () -> T) : ReadOnlyProperty<Any?, T> {
    private var view: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = view ?: find().also { view = it }
}
