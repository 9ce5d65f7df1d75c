/*
 * Shows one photo with its text note and lets the user edit the note, switch the photo between
 * public and private and, in mix mode, flip a cover flag. In mix mode every value comes from the
 * fragment arguments; otherwise the note and visibility are read from the GPTravelLocDetailJson
 * row whose fileName equals the image path. The host must be AcPicEditCopy: the fragment casts
 * getActivity() to register for completion, show the header done button, stop paging, save privacy
 * and delete. Editing swaps the two note TextViews for an EditText, and reSetUI copies the edited
 * text back. The host reads the results through getShowKey, getNote and getImageUrl.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.BaseFg;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.utils.CodeSegment;
import com.fenlalix.boluoyouji.utils.ImageUtils;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

public class FgEditPic extends BaseFg implements AcPicEditCopy.NotifyPicCompleteListener {
  public static final String TAG = FgEditPic.class.getSimpleName();
  public static final String KEY_IMAGE_PATH = "INTENT_NAME_IMAGE_PATH";
  private Context mContext;
  private ImageView mBackgroud;
  private TextView tvIntro;
  private TextView tvIntro2;
  private EditText etIntro;
  private String strIntro;
  private ImageView ivTriangle;
  private ImageButton ibtEdit;
  private ImageButton mIsVisibility;
  private String mImageUrl;
  /**
   * Passed straight to collapseIntro: true shows the scrollable tvIntro2 with the up triangle,
   * false shows tvIntro with the down triangle; starting at true means the first triangle tap
   * calls collapseIntro(false).
   */
  private boolean isCollapse = true;
  /**
   * Mirrors the "isShow" value, true for "1" and false for "0"; getShowKey turns it back into that
   * string, and any other stored value leaves the default true.
   */
  private boolean canVisibility = true;
  /**
   * Stays false until collapseIntro(true) first runs; until then the pre-draw listener hides
   * tvIntro2 before every frame.
   */
  private boolean hasMeasured = false;
  /**
   * Picks argument-driven setup over the database lookup, and the mix menu over the single
   * visibility button.
   */
  private boolean isMix = false;

  private String travelPahrID;
  private String travelID;
  private String travelDetailID;
  private SQLiteDatabase sqlDb;
  private NetWorks netWorks;
  private View mixCover, mixVisibility, mixDelete;
  private String mixPic;
  private String mixIsShow;
  private String mixNote;
  /**
   * Only assigned in mix mode, as "0" for no cover or "1" for cover; setCover flips it.
   */
  private String isCover;
  private String picId;
  private boolean isDiscover = false;


  /**
   * isMix is a plain field, not an argument, so it is kept in the saved instance state for when the
   * system recreates the fragment.
   */
  public static FgEditPic newInstance(Bundle b, boolean isMix) {
    FgEditPic fgEditPic = new FgEditPic();
    fgEditPic.isMix = isMix;
    fgEditPic.setArguments(b);
    return fgEditPic;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fg_pic_edit, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The current field is the default, so an instance made by newInstance keeps its flag when no
    // saved value exists.
    if (savedInstanceState != null) {
      isMix = savedInstanceState.getBoolean("isMix", isMix);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("isMix", isMix);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The handle is used only by the non-mix query below.
    CupboardSQLiteOpenHelper cupboardSQLiteOpenHelper = new CupboardSQLiteOpenHelper(getActivity());// 获取数据库
    sqlDb = cupboardSQLiteOpenHelper.getWritableDatabase();
    ((AcPicEditCopy) getActivity()).setOnNotifyPicCompleteListener(this); // 监听AcPicEditCopy图片编辑完成

    mBackgroud = (ImageView) mRV.findViewById(R.id.iv_pic);
    tvIntro = (TextView) mRV.findViewById(R.id.tv_intro);
    tvIntro2 = (TextView) mRV.findViewById(R.id.tv_intro2);
    tvIntro2.setMovementMethod(ScrollingMovementMethod.getInstance()); // 内部滚动
    etIntro = (EditText) mRV.findViewById(R.id.et_intro);
    ivTriangle = (ImageView) mRV.findViewById(R.id.iv_triangle);
    ibtEdit = (ImageButton) mRV.findViewById(R.id.ibt_edit);
    // 两种不同分支分别显示可见性按钮或mix菜单
    mIsVisibility = (ImageButton) mRV.findViewById(R.id.ibt_visibility);
    if (isMix) {
      mIsVisibility.setVisibility(View.GONE); // 可见性按钮隐藏
      mRV.findViewById(R.id.mix_menu).setVisibility(View.VISIBLE);  // menu显示
    } else {
      mIsVisibility.setVisibility(View.VISIBLE); // 可见性按钮显示
      mRV.findViewById(R.id.mix_menu).setVisibility(View.GONE); // menu隐藏
    }

    mixCover = mRV.findViewById(R.id.ibt_mix_cover);
    // mixVisibility and mixDelete resolve to ibt_mix_visibility and ibt_mix_delete.
    mixVisibility = mRV.findViewById(R.id.ibt_mix_visibility);
    mixDelete = mRV.findViewById(R.id.ibt_mix_delete);
    netWorks = new NetWorks(mContext);

    // Arguments set through newInstance decide the mode's data: mix mode reads the picture URL,
    // note, isShow, id, isCover and isDiscover keys, the other mode reads only the image path.
    Bundle b = getArguments();
    if (b != null) {
      if (isMix) {
        mixPic = b.getString("pic", "");
        mixIsShow = b.getString("isShow", "");
        mixNote = b.getString("note", "");
        picId = b.getString("id", "");
        // A missing key reads as "0", so the unselected cover icon is shown.
        isCover = b.getString("isCover", "0"); // "0":未设置，“1”设置
        isDiscover = b.getBoolean("isDiscover", false); // 来自发现
        isCollapse = true;
        // Values other than "0" and "1" leave the icon from the layout.
        if (isCover.equals("0"))
          ((ImageButton) mRV.findViewById(R.id.ibt_mix_cover)).setImageResource(R.mipmap.ic_pic_select_cover); // 未设置
        else if (isCover.equals("1"))
          ((ImageButton) mRV.findViewById(R.id.ibt_mix_cover)).setImageResource(R.mipmap.ic_pic_selected_cover); // 已设置

      } else {
        // The local file path, used as the database key here and handed back by getImageUrl; in
        // mix mode it stays null.
        mImageUrl = b.getString(KEY_IMAGE_PATH);
      }
    } else {
      // Only a toast is shown; setup continues with the fields left unset.
      Toast.makeText(getActivity(), "图片地址异常", Toast.LENGTH_SHORT).show();
    }
    if (isMix) {
      Glide.with(this).load(mixPic).into(mBackgroud);
      tvIntro.setText(mixNote);
      tvIntro2.setText(mixNote);
      // The listener is never removed and returns true, so it runs before each frame without
      // cancelling the draw; a note under two lines, e.g. a single line, keeps the triangle hidden
      // even after reSetUI makes it visible.
      ViewTreeObserver vto = tvIntro2.getViewTreeObserver();
      vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
          int lineCount = tvIntro.getLineCount();
          if (!hasMeasured) {
            tvIntro2.setVisibility(View.GONE);
          }
          if (lineCount < 2)
            ivTriangle.setVisibility(View.GONE); // 小于两行的，隐藏小三角
          return true;
        }
      });
      etIntro.setText(mixNote);
      // 初始图片是否显示,此时mIsVisibility是隐藏的
      if ("0".equals(mixIsShow)) {
        canVisibility = false;
        mIsVisibility.setImageResource(R.mipmap.ic_invisible);
        if (isMix)
          ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_private); // 私密
      } else if ("1".equals(mixIsShow)) {
        canVisibility = true;
        mIsVisibility.setImageResource(R.mipmap.ic_visible);
        if (isMix)
          ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_public); // 公开
      }
      // Pictures opened from discover are view-only: the edit, visibility and mix controls are all
      // hidden.
      if (isDiscover) { // 来自发现的，编辑/可见按钮隐藏
        ibtEdit.setVisibility(View.GONE);
        mIsVisibility.setVisibility(View.GONE);
        mRV.findViewById(R.id.mix_menu).setVisibility(View.GONE);   // mix的menu也隐藏
      }

    } else {
      // 初始化: 图片，文字说明 非mix
      Cursor travelLocDetailJson = sqlDb.rawQuery("select * from GPTravelLocDetailJson where fileName=? and describetype = 1", new String[]{mImageUrl});
      if (travelLocDetailJson.moveToNext()) {
        ImageUtils.readPictureDegree(mImageUrl);
        // The trimmed fileName from the row, not mImageUrl, is what Glide loads.
        String imagePath = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("fileName")).trim();
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
          if (imagePath.contains("boluoyouji")) {
            Glide.with(this).load(new File(imagePath)).into(mBackgroud);
          } else {
            Glide.with(this).load(new File(imagePath)).into(mBackgroud);
          }
        } else {
          Glide.with(this).load(new File(imagePath)).into(mBackgroud);
        }
        String info = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("note")).trim();
        tvIntro.setText(info);
        tvIntro2.setText(info);
        ViewTreeObserver vto = tvIntro2.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          public boolean onPreDraw() {
            int lineCount = tvIntro.getLineCount();
            if (!hasMeasured) {
              tvIntro2.setVisibility(View.GONE);
            }
            if (lineCount < 2)
              ivTriangle.setVisibility(View.GONE); // 小于两行的，隐藏小三角
            return true;
          }
        });
        etIntro.setText(info);
        // Same "0"/"1" mapping as the mix branch, read from the row's isShow column.
        String isShow = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("isShow"));
        if ("0".equals(isShow)) {
          canVisibility = false;
          mIsVisibility.setImageResource(R.mipmap.ic_invisible); // 私密
          if (isMix)
            ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_private); // mix的私密
        } else if ("1".equals(isShow)) {
          canVisibility = true;
          mIsVisibility.setImageResource(R.mipmap.ic_visible);
          if (isMix)
            ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_public); // mix的公开
        }
      }
      travelLocDetailJson.close();
    }

    // All six views share one listener; clickEventProcess below handles each of their ids.
    ivTriangle.setOnClickListener(onClickListener);
    ibtEdit.setOnClickListener(onClickListener);
    mIsVisibility.setOnClickListener(onClickListener);

    mixCover.setOnClickListener(onClickListener); // 设置封皮
    mixVisibility.setOnClickListener(onClickListener); // 是否公开
    mixDelete.setOnClickListener(onClickListener); // 删除图片
  }


  /**
   * Posts the picture id, the current timestamp and the "0"/"1" cover flag through NetWorks; a
   * failed request shows a toast and logs, and an exception while building the JSON is only
   * printed.
   */
  private void editTravelLocCover(final String id, final String isCover) {
    MyStringCallBack editTravelLocCoverCallback = new MyStringCallBack(mContext) {
      @Override
      public void onError(Call call, Exception e, int id) {
        MyToast.showToast("获取数据失败", mContext);
        LogUtil.e("FgDiscover getJourneyByAreaAndTheme 从服务器获取数据失败");
      }

      @Override
      public void onResponse(String response, int id) {
        ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
        LogUtil.e("getShelfAndSpotPicture response " + response);
        if (parseJsonToClass.getStatus().equals("00")) {
        }
      }
    };
    JSONObject jsonObjectParam = new JSONObject();
    try {
      jsonObjectParam.put("id", id);
      jsonObjectParam.put("updateTime", Tools.getTimeStamp());
      jsonObjectParam.put("isCover", isCover);
      netWorks.editTravelLocCover(editTravelLocCoverCallback, jsonObjectParam);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void clickEventProcess(View view, int id) {
    // The base class handles the click first; each id test below is separate, and a click matches
    // at most one of them.
    super.clickEventProcess(view, id);
    if (id == R.id.iv_triangle) {
      toggleCollapse();
    }
    if (id == R.id.ibt_edit) {
      // Enters edit mode: both note views and the triangle hide, the EditText shows with the caret
      // at its end, and the keyboard is toggled on; reSetUI undoes the view changes.
      ibtEdit.setVisibility(View.GONE); // editbutton 隐藏
      etIntro.setVisibility(View.VISIBLE); // edittext显示
      tvIntro.setVisibility(View.GONE); // 隐藏简介
      tvIntro2.setVisibility(View.GONE); // 隐藏简介
      ivTriangle.setVisibility(View.GONE); // 隐藏小三角
      etIntro.setSelection(etIntro.length());
      etIntro.requestFocus();
      InputMethodManager imm = (InputMethodManager) etIntro.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      ((AcPicEditCopy) getActivity()).btHeaderRight.setVisibility(View.VISIBLE); // 使用其父的完成话图片编辑的功能
      ((AcPicEditCopy) getActivity()).forbidScroll(); // 禁止viewpager滑动
    }
    if (id == R.id.ibt_visibility) { // 可见性
      // An analytics event is logged before the toggle, only for the non-mix visibility button.
      MobclickAgent.onEvent(getContext(), "YouJi_DianJi_SuCai_YinSi");
      allowVisibility();
    }
    if (id == R.id.ibt_mix_delete) {
      ((AcPicEditCopy)getActivity()).mixDelete(mImageUrl); // 图片删除
    }
    if (id == R.id.ibt_mix_cover) {
      setCover(); // 设置封皮
    }
    if (id == R.id.ibt_mix_visibility) {
      allowVisibility(); // 隐私
    }
  }

  private void toggleCollapse() {
    // Flips then applies, e.g. true becomes false and collapseIntro(false) shows tvIntro with the
    // down triangle.
    isCollapse = !isCollapse; // 更新isCollapse标志
    collapseIntro(isCollapse);
  }

  /**
   * Replacing the triangle's LayoutParams re-anchors it to the bottom-right of whichever note view
   * is visible, so it does not overlap the other one; any rules the layout file gave it are
   * dropped.
   */
  private void collapseIntro(boolean isIntroUp) {
    isCollapse = isIntroUp;
    if (isIntroUp) {
      // Setting hasMeasured stops the pre-draw listener from hiding tvIntro2 again.
      hasMeasured = true;
      tvIntro2.setVisibility(View.VISIBLE);
      tvIntro.setVisibility(View.GONE);
      ivTriangle.setImageResource(R.mipmap.ic_triangle_up);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_intro2);
      lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_intro2);
      ivTriangle.setLayoutParams(lp); // ivtriangle和intro位置冲突
      ivTriangle.requestLayout();
    } else {
      ivTriangle.setImageResource(R.mipmap.ic_triangle_down);
      tvIntro.setVisibility(View.VISIBLE);
      tvIntro2.setVisibility(View.GONE);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_intro);
      lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_intro);
      ivTriangle.setLayoutParams(lp); // ivtriangle和intro位置冲突
      ivTriangle.requestLayout();
    }
  }

  /**
   * Read by allowVisibility and by the host activity; it returns "1" when visible, else "0".
   */
  public String getShowKey() {
    LogUtil.e("fgeditpic 的可见真假为" + canVisibility);
    return canVisibility ? "1" : "0";
  }

  public String getNote() {
    // Returns "-1" before onActivityCreated has bound the EditText.
    return etIntro != null ? etIntro.getText().toString() : "-1";
  }

  public String getImageUrl() {
    return mImageUrl;
  }

  /**
   * Needs the views bound in onActivityCreated. The trimmed text goes to both note views, edit
   * mode ends, and collapseIntro(false) leaves the short note shown and isCollapse false.
   */
  public void reSetUI() {
    strIntro = etIntro.getText().toString().trim();  // 更改EditText内容
    tvIntro.setText(strIntro);
    tvIntro2.setText(strIntro);
    etIntro.setVisibility(View.GONE);
    ivTriangle.setVisibility(View.VISIBLE);
    collapseIntro(false);
    ibtEdit.setVisibility(View.VISIBLE);
    CodeSegment.hideSoftKeyBoard(ivTriangle); // 隐藏键盘
  }

  @Override
  public void onNotifyPicComplete(String s) {  // 这个方法在单击父Header中的完成时调用
    LogUtil.e("此时的可见性为" + canVisibility + ",,,,,," + etIntro.getText().toString());
  }

  /**
   * Both visibility buttons land here. It flips the flag, swaps both icons and saves through the
   * host, e.g. true becomes false and savePrivacy(path, "0") is called.
   */
  private void allowVisibility() {
    canVisibility = !canVisibility;
    LogUtil.e("fgeditpic 点击眼睛后的可见真假为" + canVisibility);
    if (canVisibility) {
      mIsVisibility.setImageResource(R.mipmap.ic_visible);
      ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_public); // 公开显示
      ((AcPicEditCopy) getActivity()).savePrivacy(getImageUrl(), getShowKey());
    } else {
      mIsVisibility.setImageResource(R.mipmap.ic_invisible);
      ((ImageButton) mRV.findViewById(R.id.mix_visibility)).setImageResource(R.mipmap.ic_pic_private); // 私密
      ((AcPicEditCopy) getActivity()).savePrivacy(getImageUrl(), getShowKey());
    }
  }

  /**
   * Flips only the local flag and the cover icon between "0" and "1"; any other value leaves both
   * unchanged.
   */
  private void setCover() { // 设置封皮
    if (isCover.equals("0")) {
      isCover = "1"; // 为1
      LogUtil.e("fgeditpic 设置封皮");
      ((ImageButton) mRV.findViewById(R.id.ibt_mix_cover)).setImageResource(R.mipmap.ic_pic_selected_cover); // 已设置封皮
    } else if (isCover.equals("1")) {
      isCover = "0";
      LogUtil.e("fgeditpic 取消设置封皮");
      ((ImageButton) mRV.findViewById(R.id.ibt_mix_cover)).setImageResource(R.mipmap.ic_pic_select_cover); // 未设置封皮
    }
  }

}
