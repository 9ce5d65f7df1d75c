/*
 * Supplies the three pages of the main screen (discover, start and me) to a ViewPager and builds
 * their tab titles. getItem creates fragments by position, getPageTitle returns the title with an
 * icon span, and getTabView returns an inflated custom tab with text and icon. All three choose
 * the page by the same rule: positions 1 and 2 are matched explicitly, and every other position
 * falls through to discover.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.ui.discover.FgDiscover;
import com.fenlalix.boluoyouji.ui.me.FgMecopy1;
import com.fenlalix.boluoyouji.ui.start.FgStartCalendar;

/**
 * 主页面 tab
 */

public class AdapterMain extends FragmentPagerAdapter {

    /**
     * The Tab titles.
     */
// tab titles
    private String[] tabTitles = {"发现", "出发", "我的"};
    /**
     * Used for drawable lookup and tab inflation, so it has to be non-null before getPageTitle or
     * getTabView runs.
     */
    private Context context;

    /**
     * Instantiates a new Adapter main.
     *
     * @param fm      the fm
     * @param context the context
     */
    public AdapterMain(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFg baseFg;
        // Position 1 gives the calendar page, 2 gives the me page, and 0 or any other value gives
        // the discover page. Each call builds a new instance.
        if (position == 1) {
            Bundle bundle = new Bundle();
            baseFg = FgStartCalendar.newInstance(null);
        } else if (position == 2) {
            baseFg = FgMecopy1.newInstance(null);
        } else {
            baseFg = FgDiscover.newInstance(null);
        }
        return baseFg;
    }

    /**
     * Gets count.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        // The page count follows the title array, which has three entries.
        return tabTitles.length;
    }

    /**
     * Gets page title.
     *
     * @param position the position
     * @return the page title
     */
    @Override
    public CharSequence getPageTitle(int position) {

        Drawable image;
        if (position == 1) {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_start);
            // The start and discover icons are drawn at three times their intrinsic size, and the
            // me icon at its intrinsic size.
            image.setBounds(0, 0, image.getIntrinsicWidth() * 3, image.getIntrinsicHeight() * 3);
        } else if (position == 2) {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_me);
            image.setBounds(0, 0, image.getIntrinsicWidth() * 1, image.getIntrinsicHeight() * 1);

        } else
        {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_discover);
            image.setBounds(0, 0, image.getIntrinsicWidth() * 3, image.getIntrinsicHeight() * 3);


        }
        // Replace the first character of the title with the tab icon
        SpannableString sb = new SpannableString(tabTitles[position]);
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        // The span covers only index 0, so a two-character title such as "发现" shows the icon
        // followed by its second character.
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Gets tab view.
     *
     * @param position the position
     * @return the tab view
     */
    public View getTabView(int position) {

        // The view is inflated with no parent, so the layout attributes on its root are not
        // applied until the caller attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        tv.setText(tabTitles[position]);
        ImageView img = (ImageView) view.findViewById(R.id.iv_icon);
        Drawable image;
        if (position == 1) {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_start);
            // Here the icons use their minimum size, not the scaled bounds used in getPageTitle.
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        } else if (position == 2) {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_me);
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        } else {
            image = context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_discover);
            image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());

        }
        img.setImageDrawable(image);
        return view;
    }

}
