/*
 * Shows one stored photo from the local SQLite table GPTravelLocDetailJson, looked up by the file
 * path passed in the launching intent, together with its note and an isShow flag. The note goes
 * into two text views that collapseIntro switches between, and into an edit field that the edit
 * button reveals. The header's right button writes the edited note, the visibility flag and a
 * timestamp back to that row. It also resets uploadType on the linked detail, path and travel
 * rows, sets result code 2 and starts UpLoadService so the change is sent on.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.utils.CodeSegment;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;

import java.io.File;

import okhttp3.Call;

/**
 * Screen for viewing and editing one photo's note and visibility; the view fields are only valid
 * after initView has run.
 */
public class AcPicEdit extends AcWithHeader {

    /**
     * Writable handle opened in initView and used both for the lookup and for every later update.
     */
    private SQLiteDatabase sqlDb;
    public static final String KEY_IMAGE_PATH = "INTENT_NAME_IMAGE_PATH";

    private ImageButton ibtEdit;
    private ImageView mBackgroud;
    private ImageButton mIsVisibility;
    private TextView tvIntro;
    private TextView tvIntro2;
    private EditText etIntro;
    private ImageView ivTriangle;
    private NetWorks netWorks = null;
    /**
     * True means tvIntro2 is shown with the up arrow, false means tvIntro is shown with the down
     * arrow; it is kept by collapseIntro and restored after saving.
     */
    private boolean isCollapse = true;
    /**
     * Visibility choice held in memory; it is written to isShow only when the header's right
     * button is pressed.
     */
    private boolean canVisibility = true;
    /**
     * Lets the pre-draw listener measure tvIntro2 only once, because the listener is never removed
     * and runs before every draw.
     */
    private boolean hasMeasured = false;

    private String strIntro = "您在本（公司）网站上购买的境外商品，仅限个人自用不得进行再销售。商品本身可能无中文标签，您可以查看网站的翻译或者在线联系我们的客服。\n" +
            "您购买的境外商品适用的品质、健康、标识等项目使用标准均按照原产国使用标准（比如本站所销售的欧洲奶粉为欧洲标准，所售美国奶粉为美国标准，所售澳洲奶粉则为澳洲标准），可能与我国标准有所不同，所以在使用过程中产生的危害或损失以及其他风险，将由您个人承担。您在本（公司）网站上购买的境外商品，仅限个人自用不得进行再销售。商品本身可能无中文标签，您可以查看网站的翻译或者在线联系我们的客服。您购买的境外商品适用的品质、健康、标识等项目使用标准均按照原产国使用标准（比如本站所销售的欧洲奶粉为欧洲标准，所售美国奶粉为美国标准，所售澳洲奶粉则为澳洲标准），可能与我国标准有所不同，所以在使用过程中产生的危害或损失以及其他风险，将由您个人承担。";

    private String mImageUrl;
    /**
     * These three ids select the parent rows whose uploadType is reset when the note is saved.
     */
    private String travelDetailID;  //GPTravelDetailJson表中的locationId
    private String travelPahrID;    //GPTravelPathJson表中的_id
    private String travelID;   //GPTraveJson表中的app_travelId

    public AcPicEdit() {
    }

    @Override
    protected void initView() {
        setFrameView(R.layout.ac_pic_edit, R.mipmap.ic_arrow_left_white, -1, "时空阁楼", "完成");

        CupboardSQLiteOpenHelper helper = new CupboardSQLiteOpenHelper(this);
        sqlDb = helper.getWritableDatabase();

        mBackgroud = (ImageView) findViewById(R.id.iv_pic);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvIntro2 = (TextView) findViewById(R.id.tv_intro2);
        tvIntro2.setMovementMethod(ScrollingMovementMethod.getInstance());

        etIntro = (EditText) findViewById(R.id.et_intro);
        ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
        ibtEdit = (ImageButton) findViewById(R.id.ibt_edit);
        mIsVisibility = (ImageButton) findViewById(R.id.ibt_visibility);

        // Without extras there is no file path to look up, so the screen closes, and the return
        // stops the query below from running.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            mImageUrl = b.getString(KEY_IMAGE_PATH);
            travelDetailID = b.getString("travelDetailID");
            travelPahrID = b.getString("travelPahrID");
            travelID = b.getString("travelID");

        } else {
            Toast.makeText(this,"图片地址异常",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // fileName is both the lookup key and the path Glide loads, and only the first matching
        // row is read; if no row matches, the views keep their layout defaults and canVisibility
        // stays true.
        Cursor cursor_locDetail = sqlDb.rawQuery("select * from GPTravelLocDetailJson where fileName=?",
                new String[]{mImageUrl});
        if (cursor_locDetail.moveToNext()) {
            Glide.with(this)
                    .load(new File(cursor_locDetail.getString(cursor_locDetail.getColumnIndex("fileName"))))
                    .into(mBackgroud);
            String info = cursor_locDetail.getString(cursor_locDetail.getColumnIndex("note"));
            tvIntro.setText(info);
            tvIntro2.setText(info);

            // The line count is only known once tvIntro2 has been laid out, so it is read just
            // before the first draw and not right after setText.
            ViewTreeObserver vto = tvIntro2.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!hasMeasured) {
                        int lineCount =tvIntro2.getLineCount();
                        LogUtil.e("acpicedit 描述行数为"+ lineCount);
                        //测量行数后隐藏tvIntro2，不超过2行时不显示展开箭头
                        tvIntro2.setVisibility(View.GONE);
                        // For example, a note that wraps to 3 lines keeps the arrow so it can be
                        // expanded, while one of 2 lines hides it.
                        if (lineCount <= 2){
                            //不超过2行时,隐藏展开图标
                            ivTriangle.setVisibility(View.GONE);
                        }
                        hasMeasured = true;
                    }
                    // Returning true lets every draw go ahead, including the first one after
                    // measuring.
                    return true;
                }
            });

            etIntro.setText(info);

            String isShow = cursor_locDetail.getString(cursor_locDetail.getColumnIndex("isShow"));
            // Any value other than "0" or "1" leaves canVisibility at true and the icon as set by
            // the layout.
            if ("0".equals(isShow)) {
                canVisibility = false;
                mIsVisibility.setImageResource(R.mipmap.ic_invisible);
            } else if ("1".equals(isShow)) {
                canVisibility = true;
                mIsVisibility.setImageResource(R.mipmap.ic_visible);
            }
        }
        cursor_locDetail.close();

        ivTriangle.setOnClickListener(onClickListener);
        ibtEdit.setOnClickListener(onClickListener);
        mIsVisibility.setOnClickListener(onClickListener);

    }

    @Override
    protected void clickProcess(int pos) {
        super.clickProcess(pos);
        if (pos==R.id.iv_triangle){
            toggleCollapse();
        }
        if (pos==R.id.ibt_edit){
            // Enters edit mode by hiding both text views and the arrow. The cursor is put at the
            // end of the text, and editing ends through the header's right button.
            ibtEdit.setVisibility(View.GONE);
            etIntro.setVisibility(View.VISIBLE);
            tvIntro.setVisibility(View.GONE);
            tvIntro2.setVisibility(View.GONE);
            ivTriangle.setVisibility(View.GONE);
            etIntro.setSelection(etIntro.length());
            etIntro.requestFocus();
        }
        if (pos==R.id.ibt_visibility){
            allowVisibility();
        }
    }

    private void allowVisibility() {
        // The icon follows the new value at once, but the database stays unchanged until the note
        // is saved.
        canVisibility = !canVisibility;
        if (canVisibility) {
            mIsVisibility.setImageResource(R.mipmap.ic_visible);
        } else {
            mIsVisibility.setImageResource(R.mipmap.ic_invisible);
        }
    }

    @Override
    protected void onHeaderRightBtClick() {
        super.onHeaderRightBtClick();
        // The edit field's text is saved even if edit mode was never opened; it was filled with
        // the stored note in initView.
        strIntro = etIntro.getText().toString();
        tvIntro.setText(strIntro);
        tvIntro2.setText(strIntro);
        etIntro.setVisibility(View.GONE);

        // The arrow is shown after every save, whatever the note's line count.
        ivTriangle.setVisibility(View.VISIBLE);

        // Passing the current state restores whichever text view was shown before editing hid
        // both.
        collapseIntro(isCollapse);
        ibtEdit.setVisibility(View.VISIBLE);
        CodeSegment.hideSoftKeyBoard(ivTriangle);

        ContentValues values = new ContentValues();
        // Along with the three updates below, this resets uploadType on the location row and on
        // its linked detail, path and travel rows.
        values.put("uploadType","");
        values.put("userUpdateTime", Tools.getTimeStamp());
        if (canVisibility) {
            values.put("isShow", "1");
        } else {
            values.put("isShow", "0");
        }
        values.put("note", strIntro);
        // The same fileName key as the lookup in initView, so only that photo's row changes.
        sqlDb.update("GPTravelLocDetailJson", values, "fileName=?",
                new String[]{mImageUrl});

        //  清除上传标识
        sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?",
                new Object[]{"", travelDetailID});
        sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?",
                new Object[]{"", travelPahrID});
        sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?",
                new Object[]{"", travelID});

        // The activity stays open, and result code 2 is returned to the caller when it closes.
        setResult(2);
        MyToast.showToast("修改成功",this);

        //提交到服务器
        upLoadTravelData();


    }

    private void upLoadTravelData() {
        // upload_operate 1 is the only extra passed, so the service gets no information about
        // which rows changed.
        Intent intent = new Intent(AcPicEdit.this, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        startService(intent);
    }

    //-----------------------------------------------------------------------------------------
    //网络访问回调
    private MyStringCallBack upLoadTravelCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Failures are only logged under the tag ICY; the user sees nothing.
            Log.d("ICY", "upLoad Travel on error");
        }

        @Override
        public void onResponse(String response, int i) {

            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            String message = (String) parseJsonToClass.getMessage();
        }
    };

    //-----------------------------------------------------------------------------------------

    private void toggleCollapse() {
        //翻转boolean值,切换布局
        isCollapse = !isCollapse;
        // Flips the state and redraws; collapseIntro then stores the value in the field again.
        collapseIntro(isCollapse);
    }

    private void collapseIntro(boolean isCollapse) {
        // Stored so that a later save or toggle starts from the state now shown.
        this.isCollapse = isCollapse;
        if (isCollapse) {
            tvIntro2.setVisibility(View.VISIBLE);
            tvIntro.setVisibility(View.GONE);
            ivTriangle.setImageResource(R.mipmap.ic_triangle_up);

            // Each branch builds fresh LayoutParams, so the rules from the other state are dropped
            // and the arrow is anchored to the bottom-right corner of whichever text view is
            // visible.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置相对tv_intro2的位置
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_intro2);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_intro2);
            ivTriangle.setLayoutParams(lp);
            ivTriangle.requestLayout();


        } else {
            ivTriangle.setImageResource(R.mipmap.ic_triangle_down);
            tvIntro.setVisibility(View.VISIBLE);
            tvIntro2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置相对tv_intro的位置
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_intro);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_intro);
            ivTriangle.setLayoutParams(lp);
            ivTriangle.requestLayout();

        }

    }
}
