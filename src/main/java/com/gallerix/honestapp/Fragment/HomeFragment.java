/*
 * Shows the received and sent message lists as two swipeable pages linked to a tab strip. The
 * fragment is a static singleton that inflates its view once and keeps it in a field. Later
 * onCreateView calls return that same view without building the pager again.
 */
package com.gallerix.honestapp.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerix.honestapp.R;

/**
 * Messages: the received and the sent list, each on its own tab.
 */
public class HomeFragment extends Fragment {

    View view;
    public static HomeFragment homeFragment;

    /**
     * Creates the shared instance on first use, so every caller gets the same fragment object.
     */
    public static HomeFragment createInstance(){
        if (homeFragment == null){
            homeFragment  = new HomeFragment();
        }
        return homeFragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            init();
        }
        return view;
    }

    private void init() {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The pager uses the child fragment manager because its pages live inside this fragment.
        // Position 0 is the received list and every other position is the sent list, which matches
        // the count of 2 and the titles below.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? ReceiveMessageFragment.createInstance() : SendMessageFragment.createInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Received" : "Sent";
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
