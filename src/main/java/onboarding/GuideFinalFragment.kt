package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import steptracker.stepcounter.pedometer.R

/**
 * Last page of the heart-rate guide: how to place the fingertip on the camera and flash.
 */
class GuideFinalFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hr_guide_final, container, false)
}
