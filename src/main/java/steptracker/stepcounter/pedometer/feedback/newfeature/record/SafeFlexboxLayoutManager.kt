package steptracker.stepcounter.pedometer.feedback.newfeature.record

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

/** A wrapping flexbox layout that keeps going when the adapter changes under a layout pass. */
class SafeFlexboxLayoutManager(context: Context) : FlexboxLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
