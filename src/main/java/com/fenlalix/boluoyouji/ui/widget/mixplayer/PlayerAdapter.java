/*
 * Pages a list of PlayerFrame views in a ViewPager, using each frame itself as the page key. The
 * list is held by reference, so MixPlayer's clear or refill changes getCount once
 * notifyDataSetChanged runs.
 */
package com.fenlalix.boluoyouji.ui.widget.mixplayer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 播放器适配器
 * 
 * 
 */
public class PlayerAdapter extends PagerAdapter {
    private ArrayList<PlayerFrame> frames;

    public PlayerAdapter(ArrayList<PlayerFrame> frames) {
        this.frames = frames;
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Frames are built once and only added and removed here, so a frame keeps its state when
        // it scrolls off and back.
        container.addView(frames.get(position));
        return frames.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(frames.get(position));
    }
    
    public void removeCurrentView() {
    }
}
