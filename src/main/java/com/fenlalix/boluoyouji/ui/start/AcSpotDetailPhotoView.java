/*
 * A full-screen, swipeable photo viewer with two modes, chosen by the isMix extra. In plain mode
 * it receives picture URLs and a start position, titles the screen as current/total, and updates
 * that title on every swipe. In mix mode it fetches a picture list for an id and type from the
 * server and shows it under a fixed title. Both modes feed SamplePagerAdapter, which uses Picasso
 * to load each page's URL into a zoomable PhotoView.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.ui.widget.HackyViewPager;
import com.fenlalix.boluoyouji.ui.widget.photoview.PhotoView;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcSpotDetailPhotoView extends AcWithHeader {

    private ViewPager mViewPager;
    private String[] pics;
    private Context context;
    /**
     * The start index from the intent. currentNum and total hold the 1-based position and the
     * picture count for the title.
     */
    private int num = 0;
    private int total = 0;
    private int currentNum = 0;
    private NetWorks netWorks;
    private ArrayList<MixItem> mMixDatas = new ArrayList<>();

    @Override
    protected void onPostResume() {
        super.onPostResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The title must be known before setFrameView, so the isMix check runs twice: once to get the
     * title, once to choose the mode. Plain mode starts with an empty title, which setWinTitle
     * then replaces.
     */
    @Override
    protected void initView() {
        context = this;
        netWorks = new NetWorks(context);
        String title = "";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isMix", false)) {
                title = getIntent().getExtras().getString("title", "查看照片");
            }
        }
        setFrameView(R.layout.activity_ac_spot_detail_photo_view, R.mipmap.ic_arrow_left_white, -1, title, "");
        mViewPager = (HackyViewPager) findViewById(R.id.photo_view_view_pager);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isMix", false)) {
                getShelfAndSpotPicture(getIntent().getExtras().getString("id", ""),
                        getIntent().getExtras().getString("type", "0"),
                        UserInfo.getByKey(context, "userid"));
            } else {
                pics = getIntent().getStringArrayExtra("pics");
                num = getIntent().getIntExtra("position", 0);
                // For example, position 2 with 5 pictures gives the title 3/5; the page listener
                // below recomputes it from each selected index.
                total = pics.length;
                currentNum = num + 1;
                setWinTitle(currentNum + "/" + total);
                mViewPager.setAdapter(new SamplePagerAdapter(context, pics));
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        int currentNum = position + 1;
                        setWinTitle(currentNum + "/" + total);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Jumps to the tapped picture once the adapter and listener are in place.
                mViewPager.setCurrentItem(num);
            }
        }
    }

    /**
     * Sends the id, the type and the stored user id. On a "00" status, each entry of the message
     * array becomes a MixItem holding its pic and note. A JSONException stops parsing but keeps
     * the items read so far. The pager is replaced only when at least one item was read; a request
     * error shows a toast, and any other status shows nothing new.
     */
    private void getShelfAndSpotPicture(String id, String type, String userId) {
        MyStringCallBack getShelfAndSpotPictureCallback = new MyStringCallBack(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败", mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                LogUtil.e("getShelfAndSpotPicture response " + response);
                if (parseJsonToClass.getStatus().equals("00")) {
                    mMixDatas = new ArrayList<>();
                    MixItem mMixItem = new MixItem();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.optJSONArray("message");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject picListJson = jsonArray.getJSONObject(i);
                                mMixItem = new MixItem();
                                mMixItem.pic = picListJson.getString("pic");
                                mMixItem.note = picListJson.getString("note");
                                mMixDatas.add(mMixItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mMixDatas.size() != 0) {
                        mViewPager.setAdapter(new SamplePagerAdapter(context, mMixDatas));
                    }
                }
            }
        };
        JSONObject jsonObjectParam = new JSONObject();
        try {
            jsonObjectParam.put("id", id);
            jsonObjectParam.put("type", type);
            jsonObjectParam.put("userId", userId);
            netWorks.getShelfAndSpotPicture(getShelfAndSpotPictureCallback, jsonObjectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constructor sets only one source. getCount and instantiateItem branch on which source
     * is null, so pages are read from the source the adapter was built with.
     */
    private class SamplePagerAdapter extends PagerAdapter {
        private Context context;
        private String[] pics;
        private ArrayList<MixItem> mMixDatas;

        public SamplePagerAdapter(Context context, String[] pics) {
            this.pics = pics;
            this.context = context;
        }

        public SamplePagerAdapter(Context context, ArrayList<MixItem> mixDatas) {
            this.mMixDatas = mixDatas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pics == null ? mMixDatas.size() : pics.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Creates a new PhotoView for each page, showing the placeholder image both while
            // loading and on failure.
            PhotoView photoView = new PhotoView(container.getContext());
            if (mMixDatas == null) {
                Picasso.with(context)
                        .load(pics[position])
                        .placeholder(R.mipmap.ic_noimage)
                        .error(R.mipmap.ic_noimage)
                        .into(photoView);
            } else {
                Picasso.with(context)
                        .load(mMixDatas.get(position).pic)
                        .placeholder(R.mipmap.ic_noimage)
                        .error(R.mipmap.ic_noimage)
                        .into(photoView);
            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned; that view is also the key that
            // isViewFromObject compares.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One mix picture: pic is the URL that is shown, and note is parsed but not displayed by the
     * adapter.
     */
    public class MixItem {
        public String pic;
        public String note;
    }
}
