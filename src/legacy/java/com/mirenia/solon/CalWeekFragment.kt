/*
 * Shows one ViewPager2 page per entry in Vars.days, opens on Vars.selectedDay, and writes the
 * selected page back there. Each page is a DayFragment that receives its index, and the adapter
 * creates a new copy of each page when the pager asks for it.
 */
package com.mirenia.solon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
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

        // One page per entry in Vars.days; each page is told the index of its day.
        for (i in Vars.days.indices) {
            adapter.addFragment(DayFragment().apply { arguments = Bundle().apply { putInt("dayIndex", i) } })
        }

        // Runs once, before the first draw, and moves back to the saved day.
        viewPager.doOnPreDraw { viewPager.setCurrentItem(Vars.selectedDay) }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selections made before the pager's first layout, such as the one fired when the
                // adapter is attached, are not saved, so they cannot overwrite the day that
                // doOnPreDraw restores.
                if (viewPager.isLaidOut) Vars.selectedDay = position
            }
        })
        viewPager.adapter = adapter
        // Keeps every day page alive off-screen, so swiping never recreates one.
        viewPager.offscreenPageLimit = adapter.itemCount

        return rootView
    }
}
