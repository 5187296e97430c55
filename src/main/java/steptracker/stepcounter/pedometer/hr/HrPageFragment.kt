/*
 * A pager page that create builds with its position in the arguments. onViewCreated picks that
 * position's title and text from two string arrays and reports the position to a hosting
 * HrDataIntroActivity.
 */
package steptracker.stepcounter.pedometer.hr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import steptracker.stepcounter.pedometer.R

/**
 * One page of the heart-rate data intro (HrDataIntroActivity): its title and text.
 */
class HrPageFragment : Fragment() {

    companion object {
        private const val ARG_POSITION = "position"

        fun create(position: Int): HrPageFragment = HrPageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hr_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments read as position 0.
        val position = arguments?.getInt(ARG_POSITION, 0) ?: 0
        val titles = resources.getStringArray(R.array.hr_intro_titles)
        val texts = resources.getStringArray(R.array.hr_intro_texts)
        // The modulo keeps the index inside the array, e.g. position 5 with 4 titles shows title
        // index 1; an empty array would throw.
        view.findViewById<TextView>(R.id.hr_page_title)!!.text = titles[position % titles.size]
        // A host other than HrDataIntroActivity is not told which page was visited.
        view.findViewById<TextView>(R.id.hr_page_text)!!.text = texts[position % texts.size]
        (activity as? HrDataIntroActivity)?.addVisited(position)
    }
}
