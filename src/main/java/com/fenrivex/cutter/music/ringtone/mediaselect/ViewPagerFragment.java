/*
 * Builds the Library screen: a two-page ViewPager tied to a TabLayout, one LibraryFragment per
 * page, under a toolbar with an up arrow. The "was_get_content_intent" argument is handed
 * unchanged to both pages, and the "viewpager_position" argument picks which page opens first.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The Library: an audio tab and a video tab with the files the editor made, opened on the tab
 * named by the "viewpager_position" argument ("VIDEO" for the video tab).
 */
public class ViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setTitle(R.string.library);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

        boolean wasGetContentIntent = getArguments().getBoolean("was_get_content_intent");
        String[] titles = {getString(R.string.audio), getString(R.string.video)};
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager makes the pages belong to this fragment, so they are torn
        // down with it rather than with the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 (audio) gets 1 and page 1 (video) gets 2, in the same order as titles.
                return LibraryFragment.newInstance(position + 1, wasGetContentIntent);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem("VIDEO".equals(getArguments().getString("viewpager_position")) ? 1 : 0);
        return view;
    }
}
