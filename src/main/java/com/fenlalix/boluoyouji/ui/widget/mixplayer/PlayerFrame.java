/*
 * Shows one MediaItem as a still image with an optional caption bar or as a muted VideoView, and
 * reports timed progress to a FramePlayListener. setData must run before playFrame, seekTo,
 * stopPlay or pausePlay, because each of them reads mediaData. A Runnable on the frame's Handler
 * ticks once a second: images measure elapsed wall-clock time against their duration, and videos
 * report the player position. Video completion reports finished through onCompletionListener.
 * seekTo back-dates the start time so the image clock resumes at the requested offset.
 */
package com.fenlalix.boluoyouji.ui.widget.mixplayer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.utils.ImageUtils;
import com.fenlalix.boluoyouji.utils.LogUtil;

import java.io.File;

/**
 * 针对某个MediaItem展示的帧视图
 * 
 * 
 */
public class PlayerFrame extends RelativeLayout {
    private VideoView videoView;// 视屏播放
    private TextView imageNote;// 图片文字说明
    private RelativeLayout rcImage;// 图片控件
    private ImageView image;// 显示的图片
    private LinearLayout noteBg;// 图片说明背景条

    private MediaItem mediaData;// 帧的数据
    /**
     * Full display width in pixels, compared with the image's pixel width to choose a scale type.
     */
    private int screenWidth;
    /**
     * Measured height of the image container, read once after the first layout pass.
     */
    private int screenHeight;
    private Context mContext;

    /**
     * 设置播放回调
     * 
     * @param listener
     */
    public void setFramePlayListener(FramePlayListener listener) {
        framePlayListener = listener;
    }

    public PlayerFrame(Context context) {
        super(context);
        init(context);
    }

    public PlayerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public PlayerFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated with attach set to true, so the layout's views become children of this frame
        // and can be found below.
        LayoutInflater.from(context).inflate(R.layout.item_mix_player, this, true);

        videoView = (VideoView) findViewById(R.id.vv_video);
        imageNote = (TextView) findViewById(R.id.tv_des);
        rcImage = (RelativeLayout) findViewById(R.id.rc_image);
        image = (ImageView) findViewById(R.id.iv_image);
        noteBg = (LinearLayout) findViewById(R.id.ll_bg_bg);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();// 获取屏幕的宽度

        ViewTreeObserver vto = rcImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenHeight = rcImage.getMeasuredHeight();//获取图片容器的高度
                // The listener removes itself, so only the first measured height is stored.
                rcImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setData(MediaItem mediaItem) {
        mediaData = mediaItem;
        if (mediaData.getMediaType() == MediaItem.MediaType_Image) {
            rcImage.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            String imagePath = mediaData.getMediaPath();

            // A bounds-only decode fills outWidth and outHeight without loading the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String path = mediaData.getMediaPath();
            BitmapFactory.decodeFile(path, options);
            LogUtil.e(path + "PlayerFrame图片宽高为" + options.outWidth + ",,,,,,," + options.outHeight);
            // Landscape images fit whole: FIT_CENTER when no wider than the screen, otherwise
            // CENTER_INSIDE. Portrait or square images use CENTER_CROP when they fit, otherwise
            // CENTER_INSIDE. On a 1080-wide screen, an 800x1200 image crops to fill, and a
            // 3000x4000 image shrinks to fit inside.
            if (options.outWidth > options.outHeight) {
                if (screenWidth >= options.outWidth) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                if (screenWidth >= options.outWidth) {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            ImageUtils.readPictureDegree(imagePath);
            if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                if (imagePath.contains("boluoyouji")) {
                    Glide.with(mContext).load(new File(imagePath)).dontAnimate().into(image);
                } else {
                    Glide.with(mContext).load(new File(imagePath)).dontAnimate().into(image);
                }
            } else {
                Glide.with(mContext).load(new File(imagePath)).dontAnimate().into(image);
            }
            // Image items need a non-null description. An empty one hides the bar with INVISIBLE,
            // which keeps its space in the layout.
            if (!mediaData.getDescription().equals("")) {
                imageNote.setText(mediaData.getDescription());
                noteBg.setVisibility(View.VISIBLE);
            } else {
                noteBg.setVisibility(View.INVISIBLE);
            }
        } else if (mediaData.getMediaType() == MediaItem.MediaType_Video) {
            rcImage.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            videoView.setVideoPath(mediaData.getMediaPath());
            videoView.setKeepScreenOn(true);
            // The controller is attached but kept invisible, so no playback controls show.
            MediaController mc = new MediaController(getContext());
            mc.setVisibility(View.INVISIBLE);
            videoView.setMediaController(mc);
            videoView.setOnCompletionListener(onCompletionListener);
            videoView.setOnPreparedListener(onPreparedListener);
            videoView.setOnErrorListener(errorListener);
        }
    }

    /**
     * Wall-clock time in milliseconds at which the image timing began; seekTo shifts it back by
     * the offset so elapsed time includes it.
     */
    private long startTime = 0;

    /**
     * Bound to the constructing thread's Looper; the progress runnable is posted and removed only
     * through this handler.
     */
    private Handler handler = new Handler();

    /**
     * 开始播放
     */
    public void playFrame() {

        if (mediaData.getMediaType() == MediaItem.MediaType_Image) {
        } else if (mediaData.getMediaType() == MediaItem.MediaType_Video) {
            videoView.start();
        }
        // Resets the clock and posts the first tick at once, so progress starts near zero.
        startTime = System.currentTimeMillis();
        handler.post(runnable);
    }

    /**
     * 动画展示图片
     */
    private void animateImage() {
        // Scales 1 to 1.2 and back on both axes while alpha rises from 0.3 to 1, all together over
        // 2000 ms with linear timing.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(image, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(image, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(image, "alpha", 0.3f, 0.5f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(MediaItem.DefaultDuration_Image);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(anim1, anim2, anim3);
        animSet.start();
    }

    /**
     * 播放回调
     */
    public interface FramePlayListener {
        /**
         * 播放进度 毫秒 ,在整个混剪中应对的mediaItem
         * 
         * @param curGlobalProgress curGlobalProgress 距整个混剪起始时间得毫秒数
         * @param curItemProgress 距当前类型初始时间的毫秒数
         * @param curItemTotal 当前类型的总时间
         * @param mediaType 显示类型：图片或者视频
         * @param isFinished 视频或图片是否播放完毕
         */
        public void onPlayProgress(long curGlobalProgress, long curItemProgress, long curItemTotal, int mediaType,
                boolean isFinished);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself first so ticks go on every 1000 ms; a finished stopPlay below
            // removes this post.
            handler.postDelayed(this, 1000);
            long curTime = 0;
            boolean isFinished = false;
            if (mediaData.getMediaType() == MediaItem.MediaType_Image) {
                // For a 2000 ms image, ticks near 0, 1000 and 2000 ms give elapsed times of about
                // 0, 1000 and 2000, and the last one counts as finished.
                curTime = System.currentTimeMillis() - startTime;
                if (curTime >= mediaData.getDuration()) {
                    isFinished = true;
                }
            } else {
                if (videoView != null) {
                    // A video's finish is not detected here; it comes from onCompletionListener.
                    curTime = videoView.getCurrentPosition();
                } else {
                    isFinished = true;
                }
            }
            if (isFinished) {
                stopPlay();
            }
            if (framePlayListener != null) {
                // Global progress is the item's global start plus its local offset; for an item
                // starting at 3000, 1000 ms in, this reports 4000.
                framePlayListener.onPlayProgress(mediaData.getGlobalStartTime() + curTime, curTime, mediaData.getDuration(),
                        mediaData.getMediaType(), isFinished);
            }
        }
    };

    private FramePlayListener framePlayListener;// 某个播放素材当前播放时间以及媒体类型

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releases the player and stops ticks, then reports finished so MixPlayer moves to the
            // next page.
            stopPlay();
            if (framePlayListener != null) {
                framePlayListener.onPlayProgress(mediaData.getGlobalEndTime(), mediaData.getGlobalEndTime(), mediaData.getDuration(),
                        MediaItem.MediaType_Video, true);
            }
        }
    };
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer m) {
            try {
                // Mutes each video as soon as it is prepared; any failure is only logged.
                m.setVolume(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("PlayerFrame初始化异常");
            }
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.e("PlayerFrame播放出错了what" + what + ",,,,,,,,,extra" + extra);
            // Returning false means the error is not marked as handled by this listener.
            return false;
        }
    };

    /**
     * 按照具体播放时间定位
     * 
     * @param globalTime
     */
    public void seekTo(long globalTime) {
        // Removes any queued tick first, so only one tick chain runs after the new post.
        handler.removeCallbacks(runnable);
        // Offset inside this item; a global time of 4000 for an item starting at 3000 gives 1000.
        // startTime is then back-dated by 1000 ms, so a 2000 ms image finishes after 1000 more ms.
        long curTime = globalTime - mediaData.getGlobalStartTime();
        startTime = System.currentTimeMillis() - curTime;
        if (mediaData.getMediaType() == MediaItem.MediaType_Image) {
        } else if (mediaData.getMediaType() == MediaItem.MediaType_Video) {
            videoView.seekTo((int) curTime);
            videoView.start();
        }
        handler.post(runnable);
    }

    /**
     * 停止播放，释放VideoView占用的资源
     */
    public void stopPlay() {
        // Frees the VideoView's player, unlike pausePlay; the frame is reused when MixPlayer
        // returns to this page.
        handler.removeCallbacks(runnable);
        if (mediaData.getMediaType() == MediaItem.MediaType_Video && videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * 停止播放，不释放videoView占用资源
     */
    public void pausePlay() {
        // Keeps the video player loaded so that playFrame's start resumes from the paused
        // position.
        handler.removeCallbacks(runnable);
        if (mediaData.getMediaType() == MediaItem.MediaType_Video && videoView != null) {
            videoView.pause();
        }
    }

}
