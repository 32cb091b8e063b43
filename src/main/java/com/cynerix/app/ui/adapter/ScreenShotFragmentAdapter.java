/*
 * Serves a pager of screenshots, one SlideFragment per URL. Each fragment gets its URL through its
 * arguments bundle and loads it with the shared ImageLoader, using display options and a click
 * listener held in static fields. A failed load is logged and replaced by a default image.
 */
package com.cynerix.app.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.legacy.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynerix.app.R;
import com.cynerix.app.sdk.CrashUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ScreenShotFragmentAdapter extends FragmentStatePagerAdapter {
	/**
	 * These are static because SlideFragment is a static nested class with no adapter reference.
	 * Each new adapter replaces them for every slide built afterwards.
	 */
	private static View.OnClickListener imageClickListener;
	private static DisplayImageOptions displayOptions;
	private ArrayList<String> imageUrls;

	public ScreenShotFragmentAdapter(FragmentManager fragmentManager,
																   View.OnClickListener imageClickListener,
																   ArrayList<String> imageUrls,
																   DisplayImageOptions displayOptions) {
		super(fragmentManager);
		this.imageUrls = imageUrls;
		ScreenShotFragmentAdapter.imageClickListener = imageClickListener;
		ScreenShotFragmentAdapter.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		// imageUrls must not be null; its size is the page count.
		return imageUrls.size();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// Passing the URL in arguments lets the framework restore it when it recreates the
		// fragment.
		args.putString("current_image", imageUrls.get(position));
		Fragment frag = new SlideFragment();
		frag.setArguments(args);
		return frag;
	}

	public static class SlideFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater,
														 ViewGroup container,
														 Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_nonincent_slide,
							container, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.nonincent_slide);
			String url = getArguments().getString("current_image");
			// If displayImage throws, for example when the loader has not been initialized, the
			// default image is shown and no click listener is attached.
			try {
				ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
				if (imageClickListener != null) {
					imageView.setOnClickListener(imageClickListener);
				}
			} catch (Exception e) {
				CrashUtil.log(e);
				imageView.setImageResource(R.drawable.icon_default_black_creative);
			}
			return v;
		}
	}
}
