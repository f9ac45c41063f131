/*
 * Holds pager pages and their titles in two parallel lists that addFragment grows together, so
 * position i indexes both. Pages can only be appended.
 */
package com.torlatra.torrent.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    companion object TabTags {
        /**
         * Builds the tag form FragmentPagerAdapter gives the fragments it adds, so a caller can
         * find an existing page by container id and position.
         */
        fun makeFragmentTag(containerViewId: Int, position: Int): String = "android:switcher:$containerViewId:$position"
    }
}
