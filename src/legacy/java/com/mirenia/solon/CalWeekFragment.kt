package com.mirenia.solon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

class CalWeekFragment : Fragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: DayPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.activity_cal_week, container, false)
        viewPager = rootView.findViewById(R.id.dayPager)
        adapter = DayPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)

        // Reset on every view creation, before one page is added per entry in Vars.days.
        Vars.dayCounter = 0

        for (i in Vars.days.indices) {
            adapter.addFragment(DayFragment())
        }

        // Runs before each draw and moves back to the saved day; returning true lets the draw go
        // ahead.
        viewPager.viewTreeObserver.addOnPreDrawListener {
            viewPager.setCurrentItem(Vars.selectedDay); true
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions reported before the first layout are ignored, so setup cannot
                // overwrite Vars.selectedDay.
                if (viewPager.isLaidOut) Vars.selectedDay = position
            }
        })
        viewPager.adapter = adapter
        // Keeps every day page alive, not just its neighbours.
        viewPager.offscreenPageLimit = adapter.itemCount

        return rootView
    }
}
