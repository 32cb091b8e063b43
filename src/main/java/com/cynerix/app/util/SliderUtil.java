/*
 * Builds a swipeable image slider inside a container and keeps a row of page dots in step with it.
 * initSliderContainer inflates the pager and attaches a ScreenShotFragmentAdapter over the image
 * links. initDotsContainer makes sure enough dot views exist, and the listener from
 * initPageChangeListener calls selectPageDot on each page change. The caller must register that
 * listener on the pager; nothing here does.
 */
package com.cynerix.app.util;

import android.app.Activity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.cynerix.app.R;
import com.cynerix.app.ui.adapter.ScreenShotFragmentAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class SliderUtil
{
	/**
	 * A null link list adds nothing. viewType 1 gives the pager a fixed height from resources; any
	 * other value gives height 0 with weight 1, so it fills the space its vertical parent leaves
	 * over.
	 */
	public static void initSliderContainer(LinearLayout iconsContainer, ArrayList<String> aSliderImgLinks, 
			DisplayImageOptions imageOptions, View.OnClickListener onClickListener, int viewType, Activity activity)
	{	
		if(aSliderImgLinks != null)
		{
			TableLayout.LayoutParams pagerLP = new TableLayout.LayoutParams();
			if(viewType == 1)
			{
				pagerLP.width = TableLayout.LayoutParams.MATCH_PARENT;
				pagerLP.height = (int)activity.getResources().getDimension(R.dimen.featured_video_container_height); //set
			}
			else
			{	
				pagerLP.width = TableLayout.LayoutParams.MATCH_PARENT;
				pagerLP.height = 0; //to make it weight = 1 work
				pagerLP.weight = 1.0f;
			}
			
			LinearLayout sliderView = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.include_slider_plain, iconsContainer, false);
			ViewPager pager = (ViewPager)sliderView.findViewById(R.id.offer_dialog_pager);
			
			pager.setLayoutParams(pagerLP);
			
			ScreenShotFragmentAdapter screenShotAdapter = new ScreenShotFragmentAdapter(activity.getFragmentManager(), onClickListener, aSliderImgLinks, imageOptions );
			
			pager.setAdapter(screenShotAdapter);
			iconsContainer.addView(sliderView);
		}
	}
	
	/**
	 * Shows the "on" image only for the child at pageIndex; an index outside the children leaves
	 * every dot off.
	 */
	public static void selectPageDot(int pageIndex, LinearLayout dotContainer)
	{
		for(int i = 0; i < dotContainer.getChildCount(); i++)
		{
			LinearLayout tempDot = (LinearLayout) dotContainer.getChildAt(i);
			if(i == pageIndex)
			{
				tempDot.findViewById(R.id.dot_on).setVisibility(View.VISIBLE);
				tempDot.findViewById(R.id.dot_off).setVisibility(View.INVISIBLE);
			}
			else
			{
				tempDot.findViewById(R.id.dot_on).setVisibility(View.INVISIBLE);
				tempDot.findViewById(R.id.dot_off).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Only adds dots, never removes them: with 2 existing children and dotNumber 5, three are
	 * inflated, and a second call with 5 adds none. Children beyond dotNumber stay.
	 */
	public static LinearLayout initDotsContainer(int dotContainerId, int dotNumber, Activity activity)
	{
		LinearLayout dotContainer = (LinearLayout) activity.findViewById(dotContainerId);
		
		for(int i = 0; i < dotNumber; i++)
		{
			View view = dotContainer.getChildAt(i);
			if(view == null)
			{
				LinearLayout dot = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.include_dot_object, dotContainer, false);
				dotContainer.addView(dot);
			}
		}
		return dotContainer;
	}
	
	public static ViewPager.OnPageChangeListener initPageChangeListener(LinearLayout dotContainer)
	{
		 return new PageDotChangeListener(dotContainer);
	}

	/**
	 * Lights the dot of the page that was selected.
	 */
	private static class PageDotChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		private final LinearLayout dotContainer;

		PageDotChangeListener(LinearLayout dotContainer)
		{
			this.dotContainer = dotContainer;
		}

		@Override
		public void onPageSelected(int position)
		{
			selectPageDot(position, dotContainer);
		}
	}
}
