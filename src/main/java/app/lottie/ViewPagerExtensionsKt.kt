/*
 * Scrolls a ViewPager2 to a page using a smooth scroller on its inner RecyclerView, whose scroll
 * and deceleration times both return the given duration whatever the distance. Nothing happens
 * during a fake drag. If the first child is not a RecyclerView with a LinearLayoutManager, it
 * falls back to a smooth setCurrentItem.
 */
@file:JvmName("ViewPagerExtensionsKt")

package app.lottie

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.setCurrentItemWithDuration(item: Int, duration: Int) {
    if (isFakeDragging) {
        return
    }
    val recyclerView = getChildAt(0)
    if (recyclerView !is RecyclerView || recyclerView.layoutManager !is LinearLayoutManager) {
        setCurrentItem(item, true)
        return
    }
    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
    val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(getContext()) {
        override fun calculateTimeForScrolling(dx: Int): Int {
            return duration
        }

        override fun calculateTimeForDeceleration(dx: Int): Int {
            return duration
        }
    }
    smoothScroller.targetPosition = item
    layoutManager!!.startSmoothScroll(smoothScroller)
}
