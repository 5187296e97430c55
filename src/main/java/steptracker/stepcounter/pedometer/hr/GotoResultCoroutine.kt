package steptracker.stepcounter.pedometer.hr

import android.content.Intent
import app.base.StringDecoder
import app.broadcast.LocalBroadcaster
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

// Work done by the coroutine that gotoResultWithCheck launches: notify listeners, then show the result.
private fun HeartRateMeasureActivity.gotoResultCoroutine(info: HeartRateInfo) {
    LocalBroadcaster.getInstance(this)
        .sendBroadcast(Intent(StringDecoder.decode("", "")))
    HeartRateMeasureActivity.Companion.showResult(this, info)
}
