// Replacement for the flyco banner library (not served): a paging banner that scrolls by itself.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    protected Context mContext;
    protected List<E> mDatas = new ArrayList<>();
    private ViewPager mViewPager;
    /** Seconds between two pages. */
    private long mPeriod = 5;
    private boolean mIsScrolling;
    private OnItemClickL mOnItemClickL;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            if (mIsScrolling && count > 1) {
                // Wrapping with % count jumps from the last page back to the first through an
                // ordinary page change. The flyco banner loops with its LoopViewPager instead, so
                // it keeps moving forward.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
                mHandler.postDelayed(this, mPeriod * 1000);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onIndicatorSelect(position);
            }
        });
    }

    /** The view of one page. */
    public abstract View onCreateItemView(int position);

    /** Hook for an indicator: the number of pages is known. */
    protected void onIndicatorCreate(int count) {
    }

    /** Hook for an indicator: a page was selected. */
    protected void onIndicatorSelect(int position) {
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list == null ? new ArrayList<E>() : list;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPeriod(long period) {
        mPeriod = period;
        return (T) this;
    }

    /** Shows the source and pages through it every period. */
    public void startScroll() {
        pauseScroll();
        mViewPager.setAdapter(new InnerAdapter());
        onIndicatorCreate(mDatas.size());
        onIndicatorSelect(0);
        mIsScrolling = true;
        // The first turn waits a full period here; flyco's banner waits its separate delay, set
        // with setDelay, before the first turn.
        mHandler.postDelayed(mNextPage, mPeriod * 1000);
    }

    public void pauseScroll() {
        mIsScrolling = false;
        mHandler.removeCallbacks(mNextPage);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseScroll();
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    private class InnerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View item = onCreateItemView(position);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
