/*
 * Shows a full-screen series of tutorial images picked by the "guide_flag" int extra and steps
 * through them on each tap. After the last image it records in the "sp_user" preferences that this
 * guide has been seen, then either opens a follow-up screen with the incoming extras or just
 * finishes. onCreate sets up two click handlers, builds one ImageView per drawable into views, and
 * sets picNum before creating the adapter and the dots. picNum, currentIndex and dots are shared
 * by the layout tap handler, the page-change callback and the dot clicks. Pages move only through
 * setCurrentItem calls made from those handlers.
 */
package com.fenlalix.boluoyouji.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.shelf.AcShelf;
import com.fenlalix.boluoyouji.ui.start.AcTravelNote2;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页:
 * 根据传入的guide_flag显示对应页面的引导图片，看完后记录已显示并跳转或结束
 */
public class GuideActivity  extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener
{
    /**
     * Possible values of the "guide_flag" extra. Each value selects an image array in onCreate and
     * a preferences key that the tap handlers clear when the guide ends.
     */
    public static final int NO_ROUTE_BOOK_2 = 8; // 新版无路书页面
    public static final int NO_ROUTE_BOOK_WITHOUT_1 = 7; // 无路书页面(不是第一次登陆)
    public static final int NO_ROUTE_BOOK = 6; // 无路书页面
    public static final int TRAVEL_NOTE_2 = 5;  // 新版游记页面
    public static final int TRAVEL_NOTE_WITHOUT_1 = 4; // 游迹页面(不是第一次登陆)
    public static final int TRAVEL_NOTE = 3;  // 游迹页面
    public static final int SHELF = 2;  // 书架页
    public static final int MY_ROUTE_BOOK = 0;   // 我的路书页  (载入flag)
    public static final int ROUTE_BOOK = 1;         // 活动路书页 (载入flag)
    public static final int ME = 9;                 // 我的页面
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;    // 3秒后隐藏
    private static final int UI_ANIMATION_DELAY = 300;
    private View mContentView;

    /**
     * Holds one ImageView page per guide image. Its page index equals the index in the chosen
     * drawable array.
     */
    private NoScrollViewPager viewPager = null;
    private RelativeLayout relativeLayout;
    private ImageView startButton;
    private ViewPagerAdapter vpAdapter;

    // 由启动方传来的guide_flag,用以确定不同界面操作方式
    private int flag = 0;

    /**
     * Set to this in onCreate so the anonymous listeners can open the "sp_user" preferences.
     */
    private Context context = null;

    // 每个不同界面引导页面列表
    private static final int[] myRoutebookGuide = new int[]{R.drawable.my_routebook_1,R.drawable.my_routebook_2};
    private static final int[] routebookGuide = new int[]{R.drawable.route_book_1,R.drawable.route_book_2};
    private static final int[] shelfGuide = new int[]{R.drawable.shelf_1,R.drawable.shelf_2};
    private static final int[] travelNoteGuide = new int[]{R.drawable.travel_note_1,R.drawable.travel_note_2};
    private static final int[] travelNoteGuideWithout1Guide = new int[]{R.drawable.travel_note_2};
    private static final int[] travelNoteGuide2 = new int[]{R.drawable.travel_note_3};
    private static final int[] noRoutebookGuide = new int[]{R.drawable.no_route_book_1,R.drawable.no_route_book_2,R.drawable.no_route_book_3};
    private static final int[] noRoutebookWithout1Guide = new int[]{R.drawable.no_route_book_2,R.drawable.no_route_book_3};
    private static final int[] noRoutebookGuide2 = new int[]{R.drawable.no_route_book_4};
    private static final int[] meGuide = new int[]{R.drawable.me_1};

    /**
     * Page count for the current flag. It stays 0 when there are no extras or the flag matches no
     * case.
     */
    private int picNum;

    private List<View> views;
    /**
     * The first picNum children of R.id.ll. A disabled dot marks the current page and an enabled
     * dot marks the others.
     */
    private ImageView[] dots;

    // 当前引导点
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        views = new ArrayList<View>();

        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置，隐藏窗口所有装饰
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView comes after requestWindowFeature because window features must be
        // requested before content is set.
        setContentView(R.layout.activity_guide);
        // Match-parent params shared by every guide ImageView, so each image fills the pager.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        viewPager = (NoScrollViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setNoScroll(true);
        relativeLayout = (RelativeLayout)findViewById(R.id.guide_layout);
        // A tap anywhere on the guide layout advances one page; on the last page it ends the
        // guide. Example: with NO_ROUTE_BOOK, picNum is 3. Taps on pages 0 and 1 move to pages 1
        // and 2. A tap on page 2 writes NO_ROUTE_BOOK_FIRST as false and finishes.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // currentIndex is updated only through setCurDot, from onPageSelected or a dot
                // click. This comparison therefore uses the last page the pager reported.
                if(currentIndex != picNum - 1){
                    viewPager.setCurrentItem(currentIndex+1);

                }else{


                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // Only MY_ROUTE_BOOK, ROUTE_BOOK and SHELF open another screen. The remaining
                    // known flags just record the key and finish.
                    switch (flag){

                        case MY_ROUTE_BOOK:
                            SharedPreferences sp = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            // The key is removed and then put as false in one editor. commit
                            // writes it synchronously before the next screen starts.
                            sp.edit().remove("MY_ROUTE_BOOK_FIRST").putBoolean("MY_ROUTE_BOOK_FIRST", false).commit();

                            intent.setClass(GuideActivity.this, AcMyRouteBook.class);
                            bundle = getIntent().getExtras();
                            // The incoming extras, including guide_flag, are forwarded unchanged
                            // to the target screen.
                            intent.putExtras(bundle);
                            GuideActivity.this.startActivity(intent);
                            GuideActivity.this.finish();
                            break;
                        case ROUTE_BOOK:
                            SharedPreferences sp1 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp1.edit().remove("ROUTE_BOOK_FIRST").putBoolean("ROUTE_BOOK_FIRST", false).commit();

                            // ROUTE_BOOK continues to AcTravelNote2, not to a route-book screen.
                            intent.setClass(GuideActivity.this, AcTravelNote2.class);
                            bundle = getIntent().getExtras();
                            intent.putExtras(bundle);
                            GuideActivity.this.startActivity(intent);
                            GuideActivity.this.finish();
                            break;
                        case SHELF:
                            SharedPreferences sp2 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp2.edit().remove("SHELF_FIRST").putBoolean("SHELF_FIRST", false).commit();

                            intent.setClass(GuideActivity.this, AcShelf.class);
                            bundle = getIntent().getExtras();
                            intent.putExtras(bundle);
                            GuideActivity.this.startActivity(intent);
                            GuideActivity.this.finish();
                            break;
                        case TRAVEL_NOTE:  // 看完不跳转，直接finish
                            SharedPreferences sp3 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp3.edit().remove("TRAVEL_NOTE_FIRST").putBoolean("TRAVEL_NOTE_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        // Shares the TRAVEL_NOTE_FIRST key with TRAVEL_NOTE, so finishing either
                        // guide marks both as seen.
                        case TRAVEL_NOTE_WITHOUT_1:  // 看完不跳转，直接finish
                            SharedPreferences sp4 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp4.edit().remove("TRAVEL_NOTE_FIRST").putBoolean("TRAVEL_NOTE_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        case TRAVEL_NOTE_2:
                            SharedPreferences sp5 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp5.edit().remove("TRAVEL_NOTE_2_FIRST").putBoolean("TRAVEL_NOTE_2_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        case NO_ROUTE_BOOK:  // 看完不跳转，直接finish
                            SharedPreferences sp6 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp6.edit().remove("NO_ROUTE_BOOK_FIRST").putBoolean("NO_ROUTE_BOOK_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        // Shares the NO_ROUTE_BOOK_FIRST key with NO_ROUTE_BOOK.
                        case NO_ROUTE_BOOK_WITHOUT_1:  // 看完不跳转，直接finish
                            SharedPreferences sp7 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp7.edit().remove("NO_ROUTE_BOOK_FIRST").putBoolean("NO_ROUTE_BOOK_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        case NO_ROUTE_BOOK_2:  // 看完不跳转，直接finish
                            SharedPreferences sp8 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            // NO_ROUTE_BOOK_2 clears TRAVEL_NOTE_2_FIRST, the same key that
                            // TRAVEL_NOTE_2 clears.
                            sp8.edit().remove("TRAVEL_NOTE_2_FIRST").putBoolean("TRAVEL_NOTE_2_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        case ME:
                            SharedPreferences sp9 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                            sp9.edit().remove("ME_FIRST").putBoolean("ME_FIRST", false).commit();
                            GuideActivity.this.finish();
                            break;
                        // With an unknown flag the last tap does nothing, and the activity stays
                        // open.
                        default:
                            break;
                    }
                }
            }

        });

        startButton = (ImageView) findViewById(R.id.guide_start_button);
        // The start button ends the guide no matter which page is showing. Unlike the layout tap,
        // it sends TRAVEL_NOTE and TRAVEL_NOTE_WITHOUT_1 on to AcTravelNote2, and it does nothing
        // for the NO_ROUTE_BOOK flags and ME.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The flags handled here write the same preferences keys as the layout tap
                // handler, so either path marks the guide as seen.
                switch (flag){
                    case MY_ROUTE_BOOK:
                        SharedPreferences sp = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp.edit().remove("MY_ROUTE_BOOK_FIRST").putBoolean("MY_ROUTE_BOOK_FIRST", false).commit();
                        intent.setClass(GuideActivity.this, AcMyRouteBook.class);
                        bundle = getIntent().getExtras();
                        intent.putExtras(bundle);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.finish();
                        break;
                    case ROUTE_BOOK:  // 活动路书页跳转游记
                        SharedPreferences sp1 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp1.edit().remove("ROUTE_BOOK_FIRST").putBoolean("ROUTE_BOOK_FIRST", false).commit();
                        intent.setClass(GuideActivity.this, AcTravelNote2.class);
                        bundle = getIntent().getExtras();
                        intent.putExtras(bundle);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.finish();
                        break;
                    case SHELF:
                        SharedPreferences sp2 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp2.edit().remove("SHELF_FIRST").putBoolean("SHELF_FIRST", false).commit();
                        intent.setClass(GuideActivity.this, AcShelf.class);
                        bundle = getIntent().getExtras();
                        intent.putExtras(bundle);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.finish();
                        break;
                    case TRAVEL_NOTE:
                        SharedPreferences sp3 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp3.edit().remove("TRAVEL_NOTE_FIRST").putBoolean("TRAVEL_NOTE_FIRST", false).commit();
                        intent.setClass(GuideActivity.this, AcTravelNote2.class);
                        bundle = getIntent().getExtras();
                        intent.putExtras(bundle);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.finish();
                        break;
                    case TRAVEL_NOTE_WITHOUT_1:
                        SharedPreferences sp4 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp4.edit().remove("TRAVEL_NOTE_FIRST").putBoolean("TRAVEL_NOTE_FIRST", false).commit();
                        intent.setClass(GuideActivity.this, AcTravelNote2.class);
                        bundle = getIntent().getExtras();
                        intent.putExtras(bundle);
                        GuideActivity.this.startActivity(intent);
                        GuideActivity.this.finish();
                        break;
                    case TRAVEL_NOTE_2: // 看完直接结束
                        SharedPreferences sp5 = context.getSharedPreferences("sp_user",MODE_PRIVATE);
                        sp5.edit().remove("TRAVEL_NOTE_2_FIRST").putBoolean("TRAVEL_NOTE_2_FIRST", false).commit();
                        GuideActivity.this.finish();
                        break;
                    default:
                        break;
                }

            }
        });


        // getInt returns 0 when guide_flag is absent, and 0 equals MY_ROUTE_BOOK.
        if(getIntent().getExtras() != null){ // 运用汇总flag进行判断
            flag = getIntent().getExtras().getInt("guide_flag");
            int[] guideList;
            // Each case picks an image array, sets picNum to its length and appends one stretched
            // ImageView per drawable, keeping the array order.
            switch (flag) {
                case MY_ROUTE_BOOK:
                    guideList = myRoutebookGuide;
                    picNum = myRoutebookGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        // FIT_XY scales the image to the view bounds, ignoring aspect ratio.
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case ROUTE_BOOK:
                    guideList = routebookGuide;
                    picNum = routebookGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case SHELF:
                    guideList = shelfGuide;
                    picNum = shelfGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case TRAVEL_NOTE:
                    guideList = travelNoteGuide;
                    picNum = travelNoteGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case TRAVEL_NOTE_WITHOUT_1:
                    guideList = travelNoteGuideWithout1Guide;
                    picNum = travelNoteGuideWithout1Guide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case TRAVEL_NOTE_2:
                    guideList = travelNoteGuide2;
                    picNum = travelNoteGuide2.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case NO_ROUTE_BOOK:
                    guideList = noRoutebookGuide;
                    picNum = noRoutebookGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case NO_ROUTE_BOOK_WITHOUT_1:
                    guideList = noRoutebookWithout1Guide;
                    picNum = noRoutebookWithout1Guide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case NO_ROUTE_BOOK_2:
                    guideList = noRoutebookGuide2;
                    picNum = noRoutebookGuide2.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                case ME:
                    guideList = meGuide;
                    picNum = meGuide.length;
                    for (int i = 0; i < guideList.length; i++) {
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(mParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(guideList[i]);
                        views.add(iv);
                    }
                    break;
                // An unknown flag leaves views empty and picNum at 0.
                default:
                    break;
            }

        }

        // The adapter is created after views is filled and keeps a reference to that same list.
        vpAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
        // This activity receives onPageSelected, which moves the dot highlight and hides the start
        // button.
        viewPager.setOnPageChangeListener(this);

        // Must run after the switch, because the dot count comes from picNum.
        initDots();

        if(flag == TRAVEL_NOTE_2){
        }
    }

    /**
     * 初始化点导航按钮
     */
    private void initDots() {
        // The dots are existing children of this layout. Only the first picNum of them are
        // enabled, shown and given a listener; any others keep their layout state.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[picNum];
        // 循环取得小点图片
        for (int i = 0; i < picNum; i++) {

            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);// 都设为未选中
            dots[i].setVisibility(View.VISIBLE);
            dots[i].setOnClickListener(this);
            // The position tag is read back as an Integer in onClick.
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
        }

        currentIndex = 0;
        // Assumes at least one page, since dots[0] must exist. The first page starts highlighted.
        dots[currentIndex].setEnabled(false);// 设置为选中状态
    }
    /**
     * Serves the prebuilt views without recreating them. instantiateItem adds the view at index 0
     * and returns the view itself as the page key. isViewFromObject then matches that key by
     * identity, and destroyItem removes the same view so it can be added again later.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return (views != null) ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Schedules the first hide 100 ms after creation through the same handler that delayedHide
     * uses.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    /**
     * Hides the support action bar if one exists and cancels any pending show posted on
     * mHideHandler.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Cancel any pending show of the action bar
        mHideHandler.removeCallbacks(mShowPart2Runnable);
    }

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing the callback before posting keeps at most one pending hide, so a second call
        // restarts the delay.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and its runnables run there.
     */
    private final Handler mHideHandler = new Handler();
    // 隐藏actionbar
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Shows the support action bar again if one exists. hide removes it from the handler queue.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Every page selection moves the dot highlight. The start button is hidden on any page except
     * the last, and its visibility is left unchanged on the last page.
     */
    @Override
    public void onPageSelected(int arg0) {
        // 设置底部小点选中状态
        setCurDot(arg0);
        if(arg0 != picNum -1 ){
            startButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 设置当前的引导页
     */
    private void setCurView(int positon) {
        // Out-of-range positions are ignored, so a stale tag cannot move the pager past the pages
        // that exist.
        if (positon < 0 || positon >= picNum) {
            return;
        }
        viewPager.setCurrentItem(positon);

    }

    /**
     * 设置当前引导小点的选中
     */
    private void setCurDot(int positon) {
        // Also returns when the position is already current, which keeps a repeated call from
        // disabling and re-enabling the same dot.
        if (positon < 0 || positon > picNum - 1 || currentIndex == positon) {
            return;
        }
        // The new dot is marked first and the old one is released using the old currentIndex. Only
        // then is currentIndex overwritten.
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }
    @Override
    public void onClick(View v) {
        // Only the dots register this activity as their click listener, so every view here carries
        // the Integer tag set in initDots.
        int position = (Integer)v.getTag();
        // If changing the page has already updated currentIndex through onPageSelected, the
        // setCurDot call after it returns early at its equality check.
        setCurView(position);
        setCurDot(position);
    }

}
