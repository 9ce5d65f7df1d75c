package com.fenlalix.boluoyouji.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;

import com.fenlalix.boluoyouji.ui.discover.FgDiscover;
import com.fenlalix.boluoyouji.ui.discover.FgDiscoverTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页签适配器
 */

public class AdapterDiscoverTab extends FragmentStatePagerAdapter {

    private ArrayList<FgDiscoverTab> listFragments = new ArrayList<>();
    private List<Pair<Integer, String>> listTitle = new ArrayList<>();

    /**
     * Instantiates a new Adapter discover tab.
     *
     * @param fm the fm
     */
    public AdapterDiscoverTab(FragmentManager fm) {
        super(fm);
    }

    /**
     * Gets list fragments.
     *
     * @return the list fragments
     */
    public ArrayList<FgDiscoverTab> getListFragments() {
        return listFragments;
    }

    /**
     * Sets list fragments.
     *
     * @param listFragments the list fragments
     */
    public void setListFragments(ArrayList<FgDiscoverTab> listFragments) {
        this.listFragments = listFragments;
    }

    /**
     * Gets list title.
     *
     * @return the list title
     */
    public List<Pair<Integer, String>> getListTitle() {
        return listTitle;
    }

    /**
     * Sets list title.
     *
     * @param listTitle the list title
     */
    public void setListTitle(List<Pair<Integer, String>> listTitle) {
        this.listTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    /**
     * Gets count.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        // The count comes from the titles, so listFragments must hold at least as many entries as
        // listTitle.
        return listTitle.size();
    }

    /**
     * Gets page title.
     *
     * @param position the position
     * @return the page title
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // The modulo keeps any position within the titles. With 3 titles, position 4 maps to title
        // 1.
        return listTitle.get(position % listTitle.size()).second;

    }

    /**
     * Gets item position.
     *
     * @param object the object
     * @return the item position
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for these fragment classes makes notifyDataSetChanged rebuild
        // them instead of reusing the old pages.
        if (object.getClass().getName().equals(FgDiscoverTab.class.getName()) || object.getClass().getName().equals(FgDiscover.class.getName())) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

}
