/*
 * Hosts the tutorial as a swipeable ViewPager inside a DrawerLayout. It sets the screen title and
 * creates each page on demand as a TutorialSlidePageFragment for its position.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltatia.ecobici.R;

public class TutorialSlideFragment extends Fragment {

    /**
     * Page count. TutorialSlidePageFragment indexes its title and description arrays by position
     * and lights one of five bullets, so this must not exceed those.
     */
    private static final int NUM_PAGES = 5;

    private ViewPager mPager;

    public TutorialSlideFragment() {
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.how_to_title));
        DrawerLayout drawerLayout = (DrawerLayout) inflater.inflate(R.layout.tutorial_activity_screen_slide, container, false);
        mPager = drawerLayout.findViewById(R.id.pager);
        // The pages are nested in this fragment, so they are managed by its child fragment manager.
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        return drawerLayout;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed. Pages off screen stay started, and
            // FragmentStatePagerAdapter may destroy them and keep only their saved state.
            super(fm,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
