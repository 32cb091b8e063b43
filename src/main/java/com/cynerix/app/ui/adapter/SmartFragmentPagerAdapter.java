/*
 * Tracks the page fragments that are currently live, by position, so callers can reach a page
 * directly. instantiateItem adds to that map and destroyItem removes from it, while subclasses
 * supply the pages and their count.
 */
package com.cynerix.app.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import androidx.legacy.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SmartFragmentPagerAdapter extends FragmentStatePagerAdapter {

	public interface IPagerReady {
		public void onReady();
	}

	/**
	 * Holds only pages between their instantiateItem and destroyItem calls.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public SmartFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container,
						position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns null for any position whose page has not been created or has already been destroyed.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	// forces notifyDataSetChanged to recreate the pages.
	@Override
	public int getItemPosition(Object object) {
		// Each notifyDataSetChanged therefore destroys and rebuilds every page, and
		// instantiateItem refills the map.
		return POSITION_NONE;
	}
}
