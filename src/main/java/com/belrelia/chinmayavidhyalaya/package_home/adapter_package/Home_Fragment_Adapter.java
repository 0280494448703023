package com.belrelia.chinmayavidhyalaya.package_home.adapter_package;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager of the year tabs on the home screen. Each added fragment gets "pos" (the tab's id as an
 * int) and "tab_title" (the year) as arguments; the year is also the tab's title.
 */
public class Home_Fragment_Adapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

    public Home_Fragment_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment, String title, String id) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", Integer.parseInt(id));
        bundle.putString("tab_title", title);
        fragment.setArguments(bundle);
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
