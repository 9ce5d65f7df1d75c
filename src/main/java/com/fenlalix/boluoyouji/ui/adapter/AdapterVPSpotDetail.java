/*
 * Supplies a ViewPager with three fragment pages for one LocationInfo: summary, tips and story.
 * Each page is built from a Bundle with a single key that its fragment reads. The page count comes
 * from tabTitles. getPageTitle and getTabView both pair a title with an icon: the first tab uses
 * one drawable and the other tabs share a second one.
 */
package com.fenlalix.boluoyouji.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.model.LocationInfo;
import com.fenlalix.boluoyouji.ui.start.FgSpotIntro;
import com.fenlalix.boluoyouji.ui.start.FgSpotStory;
import com.fenlalix.boluoyouji.ui.start.FgSpotTip;

public class AdapterVPSpotDetail extends FragmentPagerAdapter {

    private Context context;
    /**
     * The order must match getItem's positions: 0 intro, 1 tips, anything else story.
     */
    private String[] tabTitles = { "简介", "贴士", "故事" };
    private LocationInfo locationInfo;

    public AdapterVPSpotDetail(FragmentManager fm, Context context, LocationInfo location) {
        super(fm);
        this.context=context;
        locationInfo = location;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFg fg;
        if (position == 0){
            final Bundle bundle = new Bundle();
            bundle.putString("summary",locationInfo.getSummary());
            fg = FgSpotIntro.newInstance(bundle);
        } else if (position == 1){
            final Bundle bundle = new Bundle();
            // A null tips array becomes a one-element array holding an empty string, so FgSpotTip
            // always finds a String[] under "tip".
            if (locationInfo.getTips() != null) {
                bundle.putStringArray("tip",locationInfo.getTips());
            } else {
                bundle.putStringArray("tip",new String[]{""});
            }
            fg = FgSpotTip.newInstance(bundle);
        }else {
            final Bundle bundle = new Bundle();
            bundle.putString("story",locationInfo.getStory());
            fg = FgSpotStory.newInstance(bundle);
        }
        return fg;

    }

    /**
     * 获取总的页面数
     */
    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position

        Drawable drawable;
        if(position ==0){

            drawable= context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_start);

        }else {

            drawable= context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_me);
        }

        // The icon is drawn at twice its intrinsic width and height.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth()*2,drawable.getIntrinsicHeight()*2);
        SpannableString sb = new SpannableString(tabTitles[position]);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers only the first character, so the icon is rendered in place of the
        // title's first character.
        sb.setSpan(imageSpan,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 获取每个标签页的信息
     */
    public View getTabView(int position){
        // Inflated with no parent, so the caller attaches the returned view, for example as a
        // custom tab.
        View view= LayoutInflater.from(context).inflate(R.layout.item_main_tab,null);

        TextView tv = (TextView)view.findViewById(R.id.tv_title);

        tv.setText(tabTitles[position]);
        ImageView img=(ImageView)view.findViewById(R.id.iv_icon);
        Drawable drawable;
        if(position ==0){

            drawable=  context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_start);
            // Bounds here use the drawable's minimum size, unlike the doubled size in
            // getPageTitle.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());

        }else {

            drawable=  context.getResources().getDrawable(R.drawable.sel_iv_tab_ic_me);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        }
        img.setImageDrawable(drawable);
        return view;
    }
}
