package com.mirenia.solon

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Page order matches insertion order.
 */
class DayPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private val fragmentList: MutableList<Fragment> = ArrayList()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns a new instance of the stored fragment's class with its arguments, since the pager
     * needs a fresh fragment each time; position must be below the list size.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment = fragmentList[position]
        return fragment.javaClass.getDeclaredConstructor().newInstance().apply { arguments = fragment.arguments }
    }
}
