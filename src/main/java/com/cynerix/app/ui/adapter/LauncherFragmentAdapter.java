/*
 * Feeds the launcher slideshow pager with one page per entry in images, each a SlideFragment that
 * receives resource IDs through its arguments. getItem pairs images and texts by position and adds
 * the text at index maxTextId, which every page receives. FragmentStatePagerAdapter may destroy
 * off-screen fragments and save their state, so the slide reads everything from its arguments
 * rather than from the adapter.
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
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.sdk.CrashUtil;

import java.util.ArrayList;

public class LauncherFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Integer> images;
    private ArrayList<Integer> texts;
    /**
     * This is an index into texts, not a resource ID; texts.get(maxTextId) turns it into the
     * resource ID sent as max_text_id.
     */
    private int maxTextId;


    public LauncherFragmentAdapter(FragmentManager fm, ArrayList<Integer> images, ArrayList<Integer> texts,
                                    int maxTextId) {
        super(fm);
        this.images = images;
        this.texts = texts;
        this.maxTextId = maxTextId;
    }

    @Override
    public int getCount() {
        // The page count comes from images alone, so texts needs at least as many entries as
        // images, and maxTextId must be a valid index into it.
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle imageBundle = new Bundle();
        imageBundle.putInt("current_image",images.get(position));
        imageBundle.putInt("current_text",texts.get(position));
        imageBundle.putInt("max_text_id",texts.get(maxTextId));
        SlideFragment itemFragment = new SlideFragment();
        itemFragment.setArguments(imageBundle);
        return itemFragment;
    }

    /**
     * It is public and static with an implicit no-argument constructor, which the framework needs
     * to re-create fragments after state restore.
     */
    public static class SlideFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_launch_slide, container, false);

            ImageView ivBackground = (ImageView) view.findViewById(R.id.slide_static);
            TextView ivText = (TextView) view.findViewById(R.id.launch_text);
            TextView ivDummy = (TextView) view.findViewById(R.id.dummy_invisible_longest_text);


            // Loading images and texts
            Bundle bundle = getArguments();
            int res = bundle.getInt("current_image");
            int txt = bundle.getInt("current_text");
            int maxTextId = bundle.getInt("max_text_id");
            // setText(int) throws Resources.NotFoundException for an unknown ID. Any failure here
            // is logged, and the slide falls back to a default image and empty text.
            try {
                // Set image to the image view
                ivBackground.setImageResource(res);
                ivText.setText(txt);
                ivDummy.setText(maxTextId);
            } catch(Exception ex) {
                CrashUtil.log(ex);
                // Only if something breaks with the images
                ivBackground.setImageResource(R.drawable.icon_default_black_creative);
                ivText.setText("");
            }

            return view;
        }
    }
}
