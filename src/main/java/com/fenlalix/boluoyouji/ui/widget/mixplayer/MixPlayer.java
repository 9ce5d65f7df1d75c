/*
 * Plays a list of MediaItems as one continuous mix by giving each item its own PlayerFrame page in
 * a ViewPager, and moves to the next page when a frame reports it has finished. setPlayData must
 * run first. It places the items on a global timeline, builds the frames and the adapter, and
 * swaps the pager's scroller by reflection. startPlay, stopPlay, seekToTime, seekToIndex and
 * completePlay then act on the frame at the pager's current index. Frame ticks come back through
 * framePlayListener and are forwarded to PlayProgress with the total length. On page selection the
 * new frame either seeks to the pending seekTo target or plays normally.
 */
package com.fenlalix.boluoyouji.ui.widget.mixplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.flyco.banner.widget.LoopViewPager.FixedSpeedScroller;
import com.fenlalix.boluoyouji.utils.VPFixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 混剪播放器控件
 * 
 * 
 */
public class MixPlayer extends LinearLayout {
    /**
     * The caller's own list; setPlayData writes global start and end times into its items.
     */
    private ArrayList<MediaItem> mediaData;// 混剪素材列表
    /**
     * Index i matches mediaData index i and pager page i; the adapter holds this same list, so
     * clearing it empties the pager.
     */
    private ArrayList<PlayerFrame> frames;// 每个混剪素材对应的播放器
    private PlayerAdapter adapter;// 混剪播放适配器
    private UTViewPager viewPager;// 混剪播放的view容器

    /**
     * Sum of all item durations in milliseconds, sent with every progress callback.
     */
    private long totalDuration = 0;// 混剪的总体时长;
    private PlayProgress playProgressListener;// 播放回调，传递视屏播放信息
    /**
     * Pending global target applied in onPageSelected; 0 means no target, so the next selected
     * page plays normally.
     */
    private long seekTo = 0;// seek到具体时间

    private Class<? extends ViewPager.PageTransformer> mTransformerClass;

    public MixPlayer(Context context) {
        super(context);
        init();
    }

    public MixPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MixPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public MixPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The pager fills the whole layout, and the page listener is registered here once for the life
     * of the view.
     */
    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        viewPager = new UTViewPager(getContext());
        LinearLayout.LayoutParams vpLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(viewPager, vpLP);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        totalDuration = 0;
    }

    /**
     * 设置混剪播放数据
     * 
     * @param data
     */
    public void setPlayData(ArrayList<MediaItem> data) {
        // Reset before summing so that a second call does not add to the old total.
        totalDuration = 0;
        mediaData = data;
        // With null or empty data the old frames and adapter stay in place, but totalDuration is
        // now 0 and mediaData points to the new list.
        if (mediaData != null && mediaData.size() > 0) {
            // The existing frames list is reused and emptied first, so calling again without stop()
            // leaves only the new frames.
            if (frames == null) {
                frames = new ArrayList<PlayerFrame>();
            } else {
                frames.clear();
            }
            long startTime = 0;
            long endTime = 0;
            for (int i = 0; i < mediaData.size(); i++) {
                // Each item starts where the previous one ended; durations 3000 and 2000 give
                // [0,3000) and [3000,5000).
                startTime = endTime;
                MediaItem item = mediaData.get(i);
                item.setGlobalStartTime(startTime);
                endTime = startTime + item.getDuration();
                item.setGlobalEndTime(endTime);
                Log.d("ICY", "type:" + item.getMediaType() + "the start time:" + startTime + ",end time:" + endTime + ",duration:"
                        + item.getDuration());
                PlayerFrame frame = new PlayerFrame(getContext());
                frame.setData(item);
                frame.setFramePlayListener(framePlayListener);
                frames.add(frame);
                totalDuration += item.getDuration();
            }

            // A new adapter is built over the same frames list each call, so the pager rebuilds
            // its pages from the fresh frames.
            adapter = new PlayerAdapter(frames);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The scroller is replaced after the adapter is set, so paging moves use the 300
            // duration set below.
            controlViewPagerSpeed();
        }
    }

    /**
     * Swaps ViewPager's private mScroller by reflection for a FixedSpeedScroller with a linear
     * interpolator and 450. Any failure is only printed, and the pager keeps its scroller.
     */
    private void setScrollSpeed() {
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            LinearInterpolator interpolator = new LinearInterpolator();
            FixedSpeedScroller myScroller = new FixedSpeedScroller(viewPager.getContext(), interpolator, 450);
            mScroller.set(viewPager, myScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scroller last installed by controlViewPagerSpeed; a new one replaces it on every
     * setPlayData.
     */
    VPFixedSpeedScroller mScroller = null;

    /**
     * 控制ViewPager速度
     */
    private void controlViewPagerSpeed() {
        // Reaches ViewPager's private mScroller field by reflection. If the field is missing or
        // can't be set, the exception is printed and the default scroller stays.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            mScroller = new VPFixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());

            mScroller.setmDuration(300);
            mField.set(viewPager, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlayProgressListener(PlayProgress listener) {
        playProgressListener = listener;
    }

    /**
     * 开始播放混剪
     */
    public void startPlay() {
        // Needs setPlayData with a non-empty list first, because frames is null until then.
        frames.get(viewPager.getCurrentItem()).playFrame();
    }

    protected int mCurrentPositon;
    private ScheduledExecutorService mStse;
    /**
     * Created with no Looper argument, so messages run on the thread that built this view and can
     * safely move the pager there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollToNextItem(mCurrentPositon);
        }
    };

    /**
     * From a background thread, posts a message every 2 seconds after a 5-second delay. mHandler
     * then moves the pager to the page after mCurrentPositon.
     */
    private void exeAnimation() {
        mStse = Executors.newSingleThreadScheduledExecutor();
        mStse.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mHandler.obtainMessage().sendToTarget();
            }
        }, 5, 2, TimeUnit.SECONDS);
    }

    private void scrollToNextItem(int position) {
        viewPager.setCurrentItem(position + 1);
    }

    /**
     * 暂停播放混剪
     */
    public void stopPlay() {
        // Pauses without releasing the VideoView. A later startPlay calls playFrame, which resumes
        // a video but restarts an image's clock from zero.
        frames.get(viewPager.getCurrentItem()).pausePlay();
    }

    /**
     * 清理当前所有播放项目，返回至播放初始页面
     */
    public void stop() {
        // Clearing the shared list and notifying empties the pager; mediaData, totalDuration and
        // seekTo are kept.
        if (frames != null) {
            frames.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 定位到具体播放时间
     * 
     * @param gloableTime
     */
    public void seekToTime(long gloableTime) {
        // The target stays set until a finish, seekToIndex or drag clears it, so a page change
        // caused by this call applies it in onPageSelected.
        seekTo = gloableTime;
        // The current frame is stopped before searching, so only the frame that is seeked or
        // selected next plays.
        frames.get(viewPager.getCurrentItem()).stopPlay();
        PlayerFrame frame = null;
        int index = -1;
        for (int i = 0; i < mediaData.size(); i++) {
            MediaItem item = mediaData.get(i);
            // The range is half-open, so a boundary time belongs to the later item; with items
            // [0,3000) and [3000,5000), a time of 3000 picks index 1.
            if (gloableTime >= item.getGlobalStartTime() && gloableTime < item.getGlobalEndTime()) {
                frame = frames.get(i);
                index = i;
                break;
            }
        }
        if (frame != null) {
            // ViewPager fires no selection callback when the index is already current, so that
            // frame is seeked directly; otherwise onPageSelected applies seekTo.
            if (index == viewPager.getCurrentItem()) {
                frame.seekTo(gloableTime);
            } else {
                viewPager.setCurrentItem(index, true);
            }
        } else if (gloableTime >= mediaData.get(mediaData.size() - 1).getGlobalEndTime()) {
            frame = frames.get(frames.size() - 1);
            if (viewPager.getCurrentItem() == mediaData.size() - 1) {
                frame.seekTo(mediaData.get(mediaData.size() - 1).getGlobalEndTime());
            } else {
                viewPager.setCurrentItem(mediaData.size() - 1, true);
            }
        }
    }

    /**
     * 定位到截图第几个
     * 
     * @param index
     */
    public void seekToIndex(int index) {
        // Clearing the target makes the newly selected page start from its beginning instead of a
        // stale seek time.
        seekTo = 0;
        frames.get(viewPager.getCurrentItem()).stopPlay();
        viewPager.setCurrentItem(index, true);
    }

    /**
     * 完成播放
     */
    public void completePlay() {
        // Releases the current frame's video player rather than pausing it.
        frames.get(viewPager.getCurrentItem()).stopPlay();
    }

    /**
     * 混剪的播放进度- 全局进度
     */
    public interface PlayProgress {
        /**
         * 播放毫米进度回复
         * @param milsprogress 距整个混剪起始时间得毫秒数
         * @param totalMils 整个混剪总时间，毫秒
         * @param position 当前播放得位置
         */
        public void onProgress(long milsprogress, long totalMils, int position);
    }

    /**
     * Every tick is forwarded with the total length and the current page. On finish, the target is
     * cleared and the pager advances one page. Past the last page, ViewPager clamps the index, so
     * nothing new is selected and playback ends there.
     */
    private PlayerFrame.FramePlayListener framePlayListener = new PlayerFrame.FramePlayListener() {
        @Override
        public void onPlayProgress(long curGlobalProgress, long curItemProgress, long curItemTotal, int mediaType, boolean isFinished) {
            if (playProgressListener != null) {
                playProgressListener.onProgress(curGlobalProgress, totalDuration, viewPager.getCurrentItem());
            }
            if (isFinished) {
                seekTo = 0;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // A user drag cancels any pending seek, so the page reached by dragging plays from its
            // start.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                seekTo = 0;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            MediaItem mediaItem = mediaData.get(position);
            if (position >= 1 && position + 1 < mediaData.size()) {
                MediaItem mediaItemPre = mediaData.get(position - 1);
                MediaItem mediaItemNext = mediaData.get(position + 1);

                if (mediaItem.getMediaType() == MediaItem.MediaType_Video
                        && mediaItemPre.getMediaType() == MediaItem.MediaType_Video) {
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // frames and pages share indices because the adapter was built over this same list.
            PlayerFrame frame = frames.get(position);
            // A pending seek target wins over a normal start; it is cleared by finishing an
            // item, seekToIndex or a manual drag.
            if (seekTo != 0) {
                frame.seekTo(seekTo);
            } else {
                frame.playFrame();
            }
        }
    };

    /**
     * 获取混剪总时长
     */
    public long getTotalDuration() {
        return totalDuration;
    }
}
