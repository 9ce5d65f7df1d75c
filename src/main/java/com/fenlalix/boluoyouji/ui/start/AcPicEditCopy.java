/*
 * Shows a swipeable pager of photos to view and edit. The "isMix" intent flag chooses the source:
 * local SQLite rows for one travel location, or a picture list fetched from the server. The inner
 * adapter builds an FgEditPic for each page and records the page in front, so the header's right
 * button can read that fragment's note and visibility and write them back. Saves, privacy changes
 * and deletes set uploadType to an empty string on the photo row and its detail, path and travel
 * rows, then broadcast the change and start UpLoadService. initView has to run first, because it
 * opens the database, reads the ids and finds the pager that the other methods use.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.GPTravelLocDetailJsonSort;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.widget.NoScrollViewPager;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcPicEditCopy extends AcWithHeader {

    public static final String TAG = AcPicEditCopy.class.getSimpleName();
    /**
     * Extra key for the image path, read from the launching intent in local mode and also passed
     * to each FgEditPic in its bundle.
     */
    public static final String KEY_IMAGE_PATH = "INTENT_NAME_IMAGE_PATH";
    /**
     * Broadcast action sent by sendUpdateInfo; UPDATE_URL and UPDATE_SHOW are the keys of its two
     * extras.
     */
    public static final String UPDATE = "data";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_SHOW = "update_show";
    public static final String UPDATE_DATA = "update_data";
    private boolean isCollapse = true;
    private boolean canVisibility = true;
    private boolean hasMeasured = false;
    private String strIntro = "您在本（公司）网站上购买的境外商品，仅限个人自用不得进行再销售。商品本身可能无中文标签，您可以查看网站的翻译或者在线联系我们的客服。\n" +
            "您购买的境外商品适用的品质、健康、标识等项目使用标准均按照原产国使用标准（比如本站所销售的欧洲奶粉为欧洲标准，所售美国奶粉为美国标准，所售澳洲奶粉则为澳洲标准），可能与我国标准有所不同，所以在使用过程中产生的危害或损失以及其他风险，将由您个人承担。您在本（公司）网站上购买的境外商品，仅限个人自用不得进行再销售。商品本身可能无中文标签，您可以查看网站的翻译或者在线联系我们的客服。您购买的境外商品适用的品质、健康、标识等项目使用标准均按照原产国使用标准（比如本站所销售的欧洲奶粉为欧洲标准，所售美国奶粉为美国标准，所售澳洲奶粉则为澳洲标准），可能与我国标准有所不同，所以在使用过程中产生的危害或损失以及其他风险，将由您个人承担。";
    private String mImageUrl;
    private NetWorks netWorks;
    private Context mContext;
    private SQLiteDatabase sqlDb;
    private NoScrollViewPager mViewPager;
    /**
     * Local-mode photo rows, sorted by GPTravelLocDetailJsonSort's natural order; stays empty in
     * mix mode.
     */
    private ArrayList<GPTravelLocDetailJsonSort> mDatas = new ArrayList<>();
    /**
     * travelDetailLocationID comes from the "travelDetailID" extra and is matched against
     * locationId; travelDetailId is overwritten for each matching detail row, so afterwards it
     * holds the last one read.
     */
    private String travelDetailId, travelDetailLocationID;
    private String travelPahrID;
    private String travelID;
    private String userId;
    NotifyPicCompleteListener notifyPicCompleteListener;
    private boolean isMix;
    /**
     * One server picture entry; every field is the string copied as-is from the response JSON.
     */
    public class MixItem {
        public String pic;
        public String id;
        public String note;
        public String isShow;
        public String isCover;
    }

    /**
     * Replaced with a new list on each successful server response.
     */
    private ArrayList<MixItem> mMixDatas = new ArrayList<>();
    private boolean isDiscover;
    private String type;
    private String id;

    /**
     * Reports resume to the analytics agent, paired with the pause report in onPause.
     */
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

    @Override
    protected void initView() {
        // Without extras the activity toasts, finishes and returns before setFrameView, so no
        // view, database or network object is set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Mix mode reads only id, type and isDiscover; local mode reads the image path plus
            // the three ids that later scope every database query and update.
            isMix = bundle.getBoolean("isMix",false);
            if(isMix){
                id = bundle.getString("id","");
                type = bundle.getString("type","");
                isDiscover = bundle.getBoolean("isDiscover",false);
            }else{
                mImageUrl = bundle.getString(KEY_IMAGE_PATH);
                travelDetailLocationID = bundle.getString("travelDetailID");
                travelPahrID = bundle.getString("travelPahrID");
                travelID = bundle.getString("travelID");
            }
        } else {
            Toast.makeText(this, "图片地址异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Discover mode takes its title from the "title" extra with a default; other mix pages and
        // local mode use fixed titles.
        if(isMix){
            if(isDiscover){
                setFrameView(R.layout.ac_pic_edit_copy, R.mipmap.ic_arrow_left_white, -1, bundle.getString("title","查看照片"), "完成");
            }else{
                setFrameView(R.layout.ac_pic_edit_copy, R.mipmap.ic_arrow_left_white, -1, "编辑照片", "完成");
            }
        }else{
            setFrameView(R.layout.ac_pic_edit_copy, R.mipmap.ic_arrow_left_white, -1, "时空阁楼", "完成");
        }
        btHeaderRight.setVisibility(View.GONE);
        // The writable database stays in sqlDb for the activity's lifetime and is shared by every
        // save and delete method.
        CupboardSQLiteOpenHelper dbHelper = new CupboardSQLiteOpenHelper(this);
        sqlDb = dbHelper.getWritableDatabase();
        userId = UserInfo.getByKey(this, "userid");
        mContext = this;
        netWorks = new NetWorks(this);

        mViewPager = (NoScrollViewPager) findViewById(R.id.edit_viewpager);

        if(!isMix){
            // Two-level lookup: each detail row for the location gives an _id, which is the highID
            // of its photo rows. Only describetype 1 rows whose isDelete is not "yes" are kept.
            // Example: two detail rows with three photos each, one of them deleted, gives five
            // entries.
            Cursor cursor = sqlDb.rawQuery("select * from GPTravelDetailJson where locationId=?", new String[]{travelDetailLocationID});
            while (cursor.moveToNext()) {
                travelDetailId = cursor.getString(cursor.getColumnIndex("_id"));
                if (!TextUtils.isEmpty(travelDetailId)) {
                    Cursor loc_cursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=? and describetype = 1", new String[]{travelDetailId});
                    while (loc_cursor.moveToNext()) {
                        GPTravelLocDetailJsonSort gpTravelLocDetailJson = new GPTravelLocDetailJsonSort();
                        gpTravelLocDetailJson.fileName = loc_cursor.getString(loc_cursor.getColumnIndex("fileName"));
                        gpTravelLocDetailJson.shootingTime = loc_cursor.getString(loc_cursor.getColumnIndex("shootingTime"));
                        String isDelete = loc_cursor.getString(loc_cursor.getColumnIndex("isDelete"));
                        if(!"yes".equals(isDelete)){
                            mDatas.add(gpTravelLocDetailJson);}
                    }
                    loc_cursor.close();
                }
            }
            cursor.close();
            // The adapter is set only when at least one photo was found.
            if (mDatas.size() > 0) {
                Collections.sort(mDatas);
                mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mDatas));
            }
            // Opens on the page whose fileName equals the passed image path, or on page 0 if none
            // match. Example: sorted names [a, b, c] with path b gives index 1.
            int index = 0;
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).fileName.equals(mImageUrl)) {
                    index = i;
                    break;
                }
            }
            mViewPager.setCurrentItem(index);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            // In mix mode the pager is filled asynchronously, by the server callback rather than
            // here.
            getShelfAndSpotPicture(id,type,userId);
        }
    }

    /**
     * Posts {id, type, userId} through NetWorks; the pager stays empty until onResponse runs.
     */
    private void getShelfAndSpotPicture(String id, String type, String userId) {

        MyStringCallBack getShelfAndSpotPictureCallback = new MyStringCallBack(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                MyToast.showToast("获取数据失败", mContext);
                LogUtil.e("FgDiscover getJourneyByAreaAndTheme 从服务器获取数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                LogUtil.e("getShelfAndSpotPicture response " + response);
                // Only status "00" is handled; any other status leaves the pager unchanged with no
                // message.
                if (parseJsonToClass.getStatus().equals("00")) {

                    mMixDatas =new ArrayList<>();
                    // getString throws JSONException when a key is missing, which ends the loop at
                    // that entry; the catch only logs it, so items parsed before the failure are
                    // still shown.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.optJSONArray("message");
                        if(jsonArray!=null){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MixItem mMixItem = new MixItem();
                                JSONObject picListJson = jsonArray.getJSONObject(i);
                                mMixItem.pic = picListJson.getString("pic");
                                mMixItem.note = picListJson.getString("note");
                                mMixItem.isShow = picListJson.getString("isShow");
                                mMixItem.isCover = picListJson.getString("isCover");
                                mMixItem.id = picListJson.getString("id");
                                mMixDatas.add(mMixItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result sets no adapter.
                    if(mMixDatas.size()!=0){
                        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mMixDatas,true));
                    }
                }
            }
        };

        JSONObject jsonobject = new JSONObject();
        // A JSONException while building the body skips the request entirely.
        try {
            jsonobject.put("id", id);
            jsonobject.put("type", type);
            jsonobject.put("userId", userId);
            netWorks.getShelfAndSpotPicture(getShelfAndSpotPictureCallback, jsonobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setOnNotifyPicCompleteListener(NotifyPicCompleteListener notifyPicCompleteListener) {
        this.notifyPicCompleteListener = notifyPicCompleteListener;
    }


    /**
     * Soft delete: the row, matched by its current fileName, stays in the table with isDelete
     * "yes", operateType "3" and an emptied fileName. Blanking uploadType on the detail, path and
     * travel rows flags them for upload before the delete broadcast and the upload service start.
     */
    public void mixDelete(String currentFileName) {
        ContentValues values = new ContentValues();
        values.put("uploadType", "");
        values.put("operateType", "3");
        values.put("userUpdateTime", Tools.getTimeStamp());
        values.put("isDelete", "yes");
        values.put("fileName", "");
        sqlDb.update("GPTravelLocDetailJson", values, "fileName=?", new String[]{currentFileName});
        sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", travelDetailLocationID});
        sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", travelPahrID});
        sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", travelID});
        sendDeletePicInfo(currentFileName);
        upLoadTravelData();
    }

    /**
     * Updates only isShow for the photo; result code 2 tells the caller that something changed.
     */
    public void savePrivacy(String currentFileName, String str){
        LogUtil.e(TAG+"保存隐私为"+str);
        ContentValues values = new ContentValues();
        values.put("uploadType", "");
        values.put("userUpdateTime", Tools.getTimeStamp());
        values.put("isShow", str);
        sqlDb.update("GPTravelLocDetailJson", values, "fileName=?", new String[]{currentFileName});
        sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", travelDetailLocationID});
        sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", travelPahrID});
        sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", travelID});
        // Same result code as the header save, so the caller reacts the same way to either change.
        setResult(2);
        sendUpdateInfo(str, currentFileName);
        upLoadTravelData();
    }

    /**
     * Reads the visibility flag, note and image URL from the fragment in front, then resets that
     * fragment's UI.
     */
    @Override
    protected void onHeaderRightBtClick() {
        super.onHeaderRightBtClick();
        int index = mViewPager.getCurrentItem();
        LogUtil.e("当前条目为" + index);
        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
        FgEditPic fgEditPic = viewPagerAdapter.getCurrentFragment();
        String isShow = fgEditPic.getShowKey();
        String note = fgEditPic.getNote();
        String currentFileName = fgEditPic.getImageUrl();
        fgEditPic.reSetUI();
        LogUtil.e(currentFileName + "当前页面的值为" + note + ",,,," + isShow);
        LogUtil.e("当前图片地址" + mDatas.get(index).fileName);
        // Persists only when the fragment's image URL equals the mDatas entry at the pager's
        // current index, so the edit is stored against the photo actually shown.
        if (mDatas.get(index).fileName.equals(currentFileName)) {
            ContentValues values = new ContentValues();
            values.put("uploadType", "");
            values.put("userUpdateTime", Tools.getTimeStamp());
            values.put("isShow", isShow);
            values.put("note", note);
            sqlDb.update("GPTravelLocDetailJson", values, "fileName=?", new String[]{currentFileName});
            sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", travelDetailLocationID});
            sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", travelPahrID});
            sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", travelID});
            setResult(2);
            MyToast.showToast("修改成功", this);
            sendUpdateInfo(isShow, currentFileName);
            upLoadTravelData();
        }
        // Runs whether or not anything was saved: hides the button and lets the pager swipe again.
        btHeaderRight.setVisibility(View.GONE);
        activeScroll();
    }

    /**
     * Receivers of the UPDATE action get the file name and its new visibility value.
     */
    private void sendUpdateInfo(String isShow, String currentFileName) {
        Intent intent = new Intent();
        intent.setAction(UPDATE);
        intent.putExtra(UPDATE_URL, currentFileName);
        intent.putExtra(UPDATE_SHOW, isShow);
        sendBroadcast(intent);
    }

    /**
     * Receivers of "delete_pic" get the deleted photo's path under "pic_path".
     */
    private void sendDeletePicInfo(String mUrl) {
        Intent intent = new Intent();
        intent.setAction("delete_pic");
        intent.putExtra("pic_path", mUrl);
        sendBroadcast(intent);
    }
    private void upLoadTravelData() {
        // upload_operate 1 tells UpLoadService which upload operation to run.
        Intent intent = new Intent(this, UpLoadService.class);
        intent.putExtra("upload_operate", 1);
        startService(intent);
    }

    /**
     * forbidScroll and activeScroll toggle swiping on the NoScrollViewPager; activeScroll runs
     * after each header save.
     */
    public void forbidScroll() {
        mViewPager.setNoScroll(true);
    }

    public void activeScroll() {
        mViewPager.setNoScroll(false);
    }

    /**
     * Each constructor fills one list and sets the mode, so only the list for the current mode is
     * non-null.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<GPTravelLocDetailJsonSort> datas;
        private ArrayList<MixItem> mMixDatas;
        private boolean isMix;
        private FgEditPic mCurrentFragment;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<GPTravelLocDetailJsonSort> datas) {
            super(fm);
            this.datas = datas;
            this.isMix = false;
        }
        public ViewPagerAdapter(FragmentManager fm, ArrayList<MixItem> datas,boolean isMix) {
            super(fm);
            this.mMixDatas = datas;
            this.isMix = true;
        }

        @Override
        public int getCount() {
            return isMix?mMixDatas.size():datas.size();
        }

        /**
         * Builds a fresh bundle for each page: mix mode passes the server fields plus isDiscover,
         * local mode passes only the file name.
         */
        @Override
        public FgEditPic getItem(int position) {
            Bundle bundle = new Bundle();
            if(isMix){
                bundle.putString("pic",mMixDatas.get(position).pic);
                bundle.putString("note",mMixDatas.get(position).note);
                bundle.putString("isShow",mMixDatas.get(position).isShow);
                bundle.putString("id",mMixDatas.get(position).id);
                bundle.putString("isCover",mMixDatas.get(position).isCover);
                bundle.putBoolean("isDiscover",isDiscover);
            }else{
                bundle.putString(KEY_IMAGE_PATH, datas.get(position).fileName);
            }
            LogUtil.e("fgeditpic 的getitem值为" + position);
            FgEditPic fgEditPic = FgEditPic.newInstance(bundle,isMix);
            return fgEditPic;
        }


        /**
         * Records the fragment the pager treats as current; getCurrentFragment returns null until
         * the pager has set one.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentFragment = (FgEditPic) object;
            super.setPrimaryItem(container, position, object);
        }

        public FgEditPic getCurrentFragment() {
            return mCurrentFragment;
        }
    }

    public interface NotifyPicCompleteListener {
        void onNotifyPicComplete(String image);
    }
}
