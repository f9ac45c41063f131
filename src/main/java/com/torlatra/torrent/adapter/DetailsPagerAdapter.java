package com.torlatra.torrent.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * The pages of the older add and details screens: the fragments in the order they are added,
 * titled by position, with the tab strip bound to the pager.
 */
public class DetailsPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private final ViewPager pager;
	private final PagerSlidingTabStrip tabs;
	private final String[] titles;

	public DetailsPagerAdapter(FragmentManager manager, ViewPager pager, PagerSlidingTabStrip tabs, String[] titles) {
		super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.pager = pager;
		this.tabs = tabs;
		this.titles = titles;
		pager.setAdapter(this);
		tabs.setViewPager(pager);
	}

	/**
	 * The tag FragmentPagerAdapter gives the page at index of the pager viewId, so a layout without
	 * a pager can place the same fragments under the same tags.
	 */
	public static String makeFragmentName(int viewId, long index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
		notifyDataSetChanged();
		tabs.notifyDataSetChanged();
	}

	public int getCurrentTab() {
		return pager.getCurrentItem();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
