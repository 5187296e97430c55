package steptracker.stepcounter.pedometer.hr

// Work done by the coroutine that startCamera launches.
private fun HeartRateMeasureActivity.startCameraCoroutine() {
    adManager?.showAd(0)
}
