/*
 * Shows one shelf location of a journey as a three-column draggable grid of photo, video and voice
 * items, with an editable location name and note. The grid, name and note are loaded from the
 * local SQLite tables. initView reads the shelf id from the launching intent, and getTravelDetail
 * loads the GPTravelDetailJson row and its non-deleted GPTravelLocDetailJson rows into mListData
 * and shelfData; only then is the grid adapter built over shelfData. Adding, deleting or hiding an
 * item, or editing the note, writes rows and blanks uploadType on the detail, path and journey
 * rows, and most of these paths then start UpLoadService. Sharing asks the server for a link, and
 * broadcasts keep other screens and this grid in step.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.ShareTools;
import com.fenlalix.boluoyouji.common.ui.AcWithHeader;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.database.GPTravelDetailJson;
import com.fenlalix.boluoyouji.database.GPTravelLocDetailJsonSort;
import com.fenlalix.boluoyouji.model.TravelDetailById;
import com.fenlalix.boluoyouji.net.MyStringCallBack;
import com.fenlalix.boluoyouji.net.NetWorks;
import com.fenlalix.boluoyouji.net.ParseJsonToClass;
import com.fenlalix.boluoyouji.service.UpLoadService;
import com.fenlalix.boluoyouji.ui.imagepicker.ImagePicker;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.ui.ImageGridActivity;
import com.fenlalix.boluoyouji.ui.imagepicker.view.CropImageView;
import com.fenlalix.boluoyouji.ui.me.AcUploadCondition;
import com.fenlalix.boluoyouji.ui.start.AcPicEditCopy;
import com.fenlalix.boluoyouji.ui.widget.recyclerviewdefine.RecylcleViewShelf;
import com.fenlalix.boluoyouji.utils.CodeSegment;
import com.fenlalix.boluoyouji.utils.FileUtils;
import com.fenlalix.boluoyouji.utils.GlideImageLoader;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.MediaFile;
import com.fenlalix.boluoyouji.utils.MyToast;
import com.fenlalix.boluoyouji.utils.TimeUtils;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;
import com.fenlalix.boluoyouji.video.AcVideoPlay;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the app's header activity: initView, clickProcess and onHeaderRightIbtClick override its
 * hooks, and header views are looked up by id only after setFrameView has inflated the layout.
 */
public class AcShelf extends AcWithHeader {
    /**
     * Broadcast action sent by sendUpdateInfo, which carries the trimmed location name under
     * UPDATE_DATA and the shelf id under "id".
     */
    public static final String UPDATE = "update_address";
    public static final String UPDATE_DATA = "update_address_data";
    /**
     * Extra key that carries a deleted item's file path in the DELETE_PIC broadcast sent by
     * sendDeletePicInfo.
     */
    public static final String PIC_PATH = "pic_path";
    public static final String DELETE_PIC = "delete_pic";
    public static final String TAG = AcShelf.class.getSimpleName();
    /**
     * Request code for the image grid picker. It equals the literal 1 used when opening the
     * picture editor, so onActivityResult tells the two apart by result code: 2 for the editor,
     * ImagePicker.RESULT_CODE_ITEMS for the picker.
     */
    private static final int IMAGE_PICKER = 1;
    /**
     * Request code for a single picture whose Uri comes back in the result data; that branch adds
     * the file without starting the upload service.
     */
    private static final int RequestCode_Pick_Pic = 100;
    //当前所在地
    private String mCurrentCity;
    //点击增加照片的图标
    private ImageButton addButton;
    //点击分享的图片
    private ImageButton ibt_header_right1;
    //回退按钮
    private ImageButton backButton;
    //header title
    private TextView shelfTitle;
    /**
     * Drop-down created by showMenu; it is kept as a field so its entry listeners can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Grid model built by getTravelDetail from the sorted mListData. It stays null when no shelf
     * id arrives, and the adapter is created over whatever this holds at that moment.
     */
    private ShelfDataProvider shelfData;
    private RecylcleViewShelf mRecyclerView = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private RecyclerView.Adapter mAdapter = null;
    private RecyclerView.Adapter mWrappedAdapter = null;
    /**
     * Created in initView and released and nulled in onDestroy; onPause uses it directly, so it
     * must exist whenever the activity pauses.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager = null;
    private ShelfGridAdapter myItemAdapter;
    private EditText etContent;
    private TextView tvLocation;
    private LinearLayout lbtEdit;
    private ImageButton ibtFinishEdit;

    /**
     * Last GPTravelDetailJson row matched by shelfId in getTravelDetail. Its _id is the highID of
     * every item row on this shelf, and getImage and shareShelf expect it to be loaded.
     */
    private GPTravelDetailJson gpTravelDetailJson;
    /**
     * Location id read from the launch intent's JSON; it is the locationId key in every
     * GPTravelDetailJson query and update here.
     */
    private String shelfId="";

    /**
     * Non-deleted item rows of this shelf, kept sorted by their natural ordering. insertImage uses
     * the sort position of a new entry to place its grid item, and the delete path removes by the
     * same index it uses in shelfData.
     */
    private List<GPTravelLocDetailJsonSort> mListData = new ArrayList<>();

    // the photo uri
    private Uri mImageCaptureUri;
    /**
     * Writable database opened in initView and shared by every query and update in this activity.
     */
    private SQLiteDatabase sqlDb;
    private NetWorks netWorks = null;
    private Context context;

    /**
     * A long press switches the adapter into edit status 2 and returns false, so the press is not
     * marked consumed; onBackPressed turns status 2 back to 1.
     */
    private View.OnLongClickListener onShelfItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            MobclickAgent.onEvent(context,"YouJi_DianJi_SuCai_ChangAn");
            myItemAdapter.setEditStatus(2);
            return false;
        }
    };

    /**
     * Item last opened in the picture editor through clickAction 2 on an image.
     */
    private ShelfDataProvider.ShelfItem clickItem;

    /**
     * Routes grid item clicks by action code: 2 opens the item by media type, 1 soft-deletes it
     * and 3 toggles its visibility. A null item is ignored, though the analytics event is still
     * sent.
     */
    private ShelfGridAdapter.OnShelfItemClickListener onShelfItemClickListener = new ShelfGridAdapter.OnShelfItemClickListener() {
        @Override
        public void onClickListener(int clickAction, ShelfDataProvider.ShelfItem item) {
            //添加友盟统计功能
            MobclickAgent.onEvent(context,"YouJi_DianJi_SuCai_DuanAn");
            if (item!=null) {
                if (clickAction == 2){
                    LogUtil.e(TAG+"处于正常状态下点击了");
                    if (item.mediaType == ShelfGridAdapter.MediaType_Image) {
                        String path = item.imgUrl;

                        android.os.Bundle bundle = new android.os.Bundle();
                        // The editor receives the detail, path and journey ids together with the
                        // image path; onActivityResult redraws the grid when this request returns
                        // result code 2.
                        bundle.putString("travelDetailID", shelfId);
                        bundle.putString("travelPahrID", mTravelPathID);
                        bundle.putString("travelID", mJourneyId);
                        bundle.putString("INTENT_NAME_IMAGE_PATH", path);
                        Intent intent = new Intent(AcShelf.this, AcPicEditCopy.class);

                        intent.putExtras(bundle);
                        clickItem = item;
                        startActivityForResult(intent, 1);
                    } else if (item.mediaType == ShelfGridAdapter.MediaType_Vedio) {
                        String path = item.imgUrl;

                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_NAME_VIDEO_PATH", path);
                        startActivity(bundle, AcVideoPlay.class);
                    } else if (item.mediaType == ShelfGridAdapter.MediaType_Voice) {
                        String path = item.imgUrl;

                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_NAME_VOICE_PATH", path);
                        startActivity(bundle, AcVoicePlay.class);
                    }
                } else if(clickAction==1) {
                    //删除机制
                    MobclickAgent.onEvent(context,"YouJi_DianJi_SuCai_ShanChu");
                    // The index is taken before removal and is applied to both mListData and
                    // shelfData, so both lists must hold the same items in the same order.
                    int index = shelfData.getItemIndex(item);
                    mListData.remove(index);
                    shelfData.removeItem(item);
                    myItemAdapter.notifyItemRemoved(index);

                    // Soft delete: the row stays in GPTravelLocDetailJson with isDelete "yes" and
                    // operateType "3", and getTravelDetail and checkDayHasData skip such rows.
                    // fileName is blanked, so neither the picker's hide list nor the duplicate
                    // check in insertImage sees this path any more.
                    ContentValues values = new ContentValues();

                    values.put("uploadType", "");
                    values.put("operateType", "3");
                    values.put("userUpdateTime", Tools.getTimeStamp());
                    values.put("isDelete", "yes");
                    values.put("fileName", "");
                    sqlDb.update("GPTravelLocDetailJson", values, "_id=?", new String[]{String.valueOf(item.getId())});
                    // The parent detail row is matched by locationId, while the path and journey
                    // rows are matched by the ids that getTravelDetail read.
                    sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", shelfId});
                    //修改一条源数据，其所对应的规划数据和游迹数据也应该进行修改，让其上传类型为空，支持后台上传自动判断所对应的图片
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", mTravelPathID});
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});
                    // The broadcast carries the item's imgUrl and goes out before the upload
                    // service is started.
                    sendDeletePicInfo(item.imgUrl);
                    upLoadTravelData();
                } else if (clickAction == 3) {
                    MobclickAgent.onEvent(context,"YouJi_DianJi_SuCai_YinSi");
                    // The flag is flipped in memory first; the whole grid is redrawn because the
                    // item's position is not looked up here.
                    item.isVisible = !item.isVisible;
                    myItemAdapter.notifyDataSetChanged();

                    //修改一条源数据，其所对应的规划数据和游迹数据也应该进行修改，让其上传类型为空，支持后台上传自动判断所对应的图片
                    ContentValues values = new ContentValues();
                    // operateType "2" marks a visibility change. isShow becomes "1" for visible
                    // and "0" for hidden, the same codes that UpdateReceiver accepts.
                    values.put("uploadType", "");
                    values.put("userUpdateTime", Tools.getTimeStamp());
                    values.put("operateType", "2");
                    if (item.isVisible) {
                        values.put("isShow", "1");
                    } else {
                        values.put("isShow", "0");
                    }
                    sqlDb.update("GPTravelLocDetailJson", values, "_id=?", new String[]{String.valueOf(item.getId())});
                    sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", shelfId});
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", mTravelPathID});
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});
                    upLoadTravelData();
                }
            }
        }
    };
    private String mTravelPathID;
    private String mJourneyId;
    /**
     * Ends the analytics session and cancels any drag in progress before the activity loses the
     * foreground.
     */
    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown order: the receiver registered in initView is removed, then the drag manager is
        // released, the RecyclerView drops its animator and adapter, and only then are the wrapper
        // adapters released.
        unregisterReceiver(receiver);
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the grid is in edit status 2, Back leaves edit mode by setting status 1 instead of
        // closing the activity.
        if (myItemAdapter.getEditStatus() != 2) {
            super.onBackPressed();
        } else {
            MobclickAgent.onEvent(context,"YouJi_DianJi_SuCai_BianJiQuXiao");
            myItemAdapter.setEditStatus(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Single-picture result: the Uri is resolved to a file path, and a row is written only
        // when that file exists and the shelf row was loaded.
        if (requestCode == RequestCode_Pick_Pic && resultCode == RESULT_OK) {

            Uri originalUri = data.getData();
            LogUtil.e("\u9009\u62e9\u56fe\u7247\u8fd4\u56de\u7ed3\u679c\u4e3a" + FileUtils.getImageAbsolutePath(this, originalUri));

            File photoFile = new File(FileUtils.getImageAbsolutePath(this, originalUri));
            if (photoFile.exists()) {
                // The file's modification time in milliseconds serves as the shooting time on this
                // path, whereas insertImage prefers the EXIF date.
                long photoDate = photoFile.lastModified();
                if (gpTravelDetailJson!=null) {
                    // The row count, soft-deleted rows included, sets the new item's orders value;
                    // with 4 existing rows the new row gets orders "5".
                    Cursor locDetailCursor = sqlDb.rawQuery("select orders from GPTravelLocDetailJson where highID=?", new String[]{String.valueOf(gpTravelDetailJson._id)});
                    int count = locDetailCursor.getCount();
                    locDetailCursor.close();
                    // Column values in order: blank app id, orders, describetype "1", a random
                    // UUID as filePath, the absolute path as fileName, an empty note, isShow "1",
                    // the current time, the shooting time, operateType "1", the shelf row _id as
                    // highID, blank totalTime, uploadType and ID, and timeLength "0".
                    sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, totalTime, uploadType, ID, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"", String.valueOf(count + 1),
                            "1",
                            String.valueOf(UUID.randomUUID()),
                            FileUtils.getImageAbsolutePath(this, originalUri),
                            "",
                            "1",
                            Tools.getTimeStamp(),
                            Tools.getTimeStamp(photoDate),
                            "1",
                            String.valueOf(gpTravelDetailJson._id),
                            "",
                            "",
                            "",
                            "0"
                    });
                    //当阁楼详细的信息添加时候，让阁楼详细信息，规划路线和游迹的上传类型为空，后台会寻找所对应的图片进行上传
                    sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", shelfId});
                    sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", mTravelPathID});
                    sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});
                    LogUtil.e("添加阁楼详细成功");
                    // The grid item is built with id 100 and appended to the end of shelfData;
                    // mListData is not updated on this path.
                    ShelfDataProvider.ShelfItem shelfItem = new ShelfDataProvider.ShelfItem(100L);
                    shelfItem.imgUrl = FileUtils.getImageAbsolutePath(this, originalUri);
                    shelfItem.duration = "0";
                    shelfItem.mediaType = ShelfGridAdapter.MediaType_Image;
                    shelfItem.isVisible = true;
                    shelfData.addItem(shelfItem);

                    myItemAdapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == 1 && resultCode == 2) {
            // Return from the picture editor opened with request 1; result code 2 only triggers a
            // redraw.
            myItemAdapter.notifyDataSetChanged();
            LogUtil.e("数据已更新");
        }else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == IMAGE_PICKER) {
                // Picker result: it is matched on result code first and on IMAGE_PICKER second,
                // since the editor request shares the value 1.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                LogUtil.e("插入文件111111  "+images.get(0).addTime);
                insertImages(images);
            }
        }
    }
    /**
     * Inserts each picked image in order, then starts the upload service once for the whole batch
     * rather than once per image.
     */
    private void insertImages(ArrayList<ImageItem> images){
        //处理所得到图片的集合
        for (ImageItem item:images){
            insertImage(item);
        }
        upLoadTravelData();
    }
    /**
     * Adds one picked image to this shelf unless a row already holds its path in fileName; nothing
     * happens when the shelf row was never loaded.
     */
    private void insertImage(ImageItem item){
        if(gpTravelDetailJson!=null){
            // The count of all rows under this shelf, deleted ones included, gives the next orders
            // value, and the same cursor is then scanned for duplicates.
            Cursor locDetailCursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?", new String[]{String.valueOf(gpTravelDetailJson._id)});
            int count = locDetailCursor.getCount();
            boolean flag=true;//判断是否需要写入数据
            while (locDetailCursor.moveToNext()) {
                //获取详情的表的原图片地址，若有相同则不写入其中
                String filePath = locDetailCursor.getString(locDetailCursor.getColumnIndex("fileName"));
                // A duplicate shows a toast and skips only this image; the other images of the
                // batch are still inserted.
                if (item.path.equals(filePath)) {
                    flag = false;
                    LogUtil.e("阁楼内已存在此图片"+item.path);
                    MyToast.showToast("部分添加照片与阁楼内照片重复", context);
                    break;
                }
            }
            locDetailCursor.close();
            if (flag) {
                long longDate=0;
                String data="";
                try {
                    // Reads the EXIF date string; on IOException, data stays empty and the time
                    // falls back below.
                    ExifInterface exifInterface = new ExifInterface(item.path);
                    data = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // When the EXIF string gives 0, the picker's addTime is used instead. Either value
                // is multiplied by 1000 before formatting, so both are handled as seconds; for
                // example, 1500000000 becomes 1500000000000 ms.
                longDate= TimeUtils.getTimeSecond2(data);
                if (longDate == 0L) {
                    longDate=item.addTime;
                    sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, totalTime, uploadType, ID, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"", String.valueOf(count + 1),
                            "1",
                            String.valueOf(UUID.randomUUID()),
                            item.path,
                            "",
                            "1",
                            Tools.getTimeStamp(),
                            Tools.getTimeStamp(longDate*1000L),
                            "1",
                            String.valueOf(gpTravelDetailJson._id),
                            "",
                            "",
                            "",
                            "0"
                    });
                }else {
                    // Same column layout as the fallback branch; only the source of the shooting
                    // time differs.
                    sqlDb.execSQL("insert into GPTravelLocDetailJson(app_travelLocDetailId, orders, describetype, filePath, fileName, note, isShow, userUpdateTime, shootingTime, operateType, highID, totalTime, uploadType, ID, timeLength) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{"", String.valueOf(count + 1),
                            "1",
                            String.valueOf(UUID.randomUUID()),
                            item.path,
                            "",
                            "1",
                            Tools.getTimeStamp(),
                            Tools.getTimeStamp(longDate*1000),
                            "1",
                            String.valueOf(gpTravelDetailJson._id),
                            "",
                            "",
                            "",
                            "0"
                    });
                }
                //当阁楼详细的信息添加时候，让阁楼详细信息，规划路线和游迹的上传类型为空，后台会寻找所对应的图片进行上传
                sqlDb.execSQL("update GPTravelDetailJson set uploadType = ? where locationId=?", new Object[]{"", shelfId});
                sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", mTravelPathID});
                sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});
                LogUtil.e("添加阁楼详细成功"+item.path);
                // An entry holding only the shooting time is sorted into mListData, and its index
                // gives the grid position. Example: if it sorts to index 2 among 6 entries, the
                // new item is appended at position 5 and then moved to 2.
                GPTravelLocDetailJsonSort locDetailJsonSort=new GPTravelLocDetailJsonSort();
                locDetailJsonSort.shootingTime=Tools.getTimeStamp(longDate*1000L);
                mListData.add(locDetailJsonSort);
                Collections.sort(mListData);
                int index =mListData.indexOf(locDetailJsonSort);
                // Scans the whole table, not just this shelf, for the row whose fileName equals
                // the path, to get the _id the grid item is keyed by; the first match wins.
                Cursor locDetailCursor3 = sqlDb.rawQuery("select * from GPTravelLocDetailJson", new String[]{});
                while (locDetailCursor3.moveToNext()) {
                    String filePath3 = locDetailCursor3.getString(locDetailCursor3.getColumnIndex("fileName"));
                    String id3 = locDetailCursor3.getString(locDetailCursor3.getColumnIndex("_id"));
                    if (item.path.equals(filePath3)){
                        ShelfDataProvider.ShelfItem shelfItem2 = new ShelfDataProvider.ShelfItem(Long.parseLong(id3));
                        shelfItem2.imgUrl = item.path;
                        shelfItem2.duration = "0";
                        shelfItem2.mediaType = ShelfGridAdapter.MediaType_Image;
                        shelfItem2.isVisible = true;
                        shelfData.addItem(shelfItem2);
                        shelfData.moveItem(shelfData.getCount() - 1, index);
                        myItemAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Resumes the analytics session and logs a page-shown event each time the activity returns to
     * the foreground.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        //友盟统计数据发送
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(context,"YouJi_ZhanShi_ShiKongGeLou");
    }

    @Override
    protected void initView() {
        // Order matters here: the database must be open before getTravelDetail runs, and
        // getTravelDetail must build shelfData before the adapter is created further down.
        context=this;
        //图片选择器初始化
        initImagePicker();

        //初始化数据库
        CupboardSQLiteOpenHelper carsDbHelper = new CupboardSQLiteOpenHelper(this);
        sqlDb = carsDbHelper.getWritableDatabase();
        netWorks = new NetWorks(this);



        // Listens for the "data" action handled by UpdateReceiver; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        receiver = new UpdateReceiver();
        filter.addAction("data");
        registerReceiver(receiver, filter);

        // Inflates the layout into the header frame; every findViewById call below must come after
        // this.
        setFrameView(R.layout.ac_shelf, -1, -1, "", null);
        tvLocation = (TextView) findViewById(R.id.tv_location_sub);
        etContent = (EditText) findViewById(R.id.et_content);
        lbtEdit = (LinearLayout) findViewById(R.id.lbt_edit);
        ibtFinishEdit = (ImageButton) findViewById(R.id.ibt_ok);
        shelfTitle = (TextView) findViewById(R.id.shelf_title);
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.ibt_header_left);
        addButton = (ImageButton) findViewById(R.id.ibt_header_right);
        ibt_header_right1 = (ImageButton) findViewById(R.id.ibt_header_right1);
        shelfTitle.setText("时空阁楼");


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImage();
            }
        });


        ibt_header_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is re-enabled by the share callbacks or by showChangeUploadAlert.
                ibt_header_right1.setClickable(false);
                upLoadTravelData();

                // When the shelf has at least one live file, sharing proceeds only if the upload
                // setting allows the current network: any network for ALL_OK, Wi-Fi only for
                // WIFI_ONLY. A shelf with no live files is shared straight away.
                if(checkDayHasData(shelfId)){
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 获取WIFI的连接状态
                    NetworkInfo wifiNetInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // 获取手机的连接状态
                    NetworkInfo mobNetInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    //1是wifi 2是手机网络 0是没连接
                    int mConnectState = 0;
                    // getNetworkInfo can return null on devices that lack that network type; a
                    // missing mobile radio counts as not connected.
                    if(wifiNetInfo.isConnected()){
                        mConnectState = 1;
                    } else if(mobNetInfo != null && mobNetInfo.isConnected()){
                        mConnectState = 2;
                    }
                    // Example: WIFI_ONLY with only mobile data (state 2) shows the dialog that
                    // leads to the upload settings instead of sharing.
                    int netState = UploadCondition.getUploadCondition(mContext);
                    if((netState == UploadCondition.ALL_OK)||(netState == UploadCondition.WIFI_ONLY && mConnectState == 1)){
                        shareShelf();
                        Tools.startUploadService(getApplicationContext());
                    } else if((netState == UploadCondition.WIFI_ONLY )&&( mConnectState == 2)){
                        showChangeUploadAlert("上传状态更改");
                    }

                }else {
                    shareShelf();
                }
            }
        });


        // The shelf id comes from the "id" field of a JSON string extra; an empty or malformed
        // extra leaves shelfId empty, and then no detail is loaded.
        Intent intent2 = this.getIntent();
        if(null!= intent2){
            String data = intent2.getStringExtra("acShlfDetaildata");
            LogUtil.e("阁楼信息为"+data);
            try {
                if (!TextUtils.isEmpty(data)){
                    JSONObject jsonObject = new JSONObject(data);
                    shelfId = jsonObject.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("阁楼详情id获取失败");
            }
        }

        if (!TextUtils.isEmpty(shelfId)){
            getTravelDetail(shelfId);
        }
        LogUtil.e("阁楼详情数据集长度为"+mListData.size());
        lbtEdit.setOnClickListener(onClickListener);
        ibtFinishEdit.setOnClickListener(onClickListener);
        // The note starts read-only, with the confirm button hidden until the edit control is
        // tapped.
        etContent.setEnabled(false);
        ibtFinishEdit.setVisibility(View.INVISIBLE);

        mRecyclerView = (RecylcleViewShelf) findViewById(R.id.rv_shelf);

        // Passes the row height and four drawables for the sides, board and background to the
        // shelf RecyclerView.
        mRecyclerView.setShelfElement(getResources().getDimensionPixelSize(R.dimen.shelf_item_height),
                R.drawable.ic_shelf_left,
                R.drawable.ic_shelf_right,
                R.drawable.ic_shelf_board,
                R.drawable.ic_shelf_bg);
        // Three columns, vertical, not reversed.
        mLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(drawable);
        // The manager starts no drag on move or on its own long press. Drop checks are enabled,
        // and the long press timeout is 750 ms.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
        mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);
        mRecyclerViewDragDropManager.setLongPressTimeout(750);
        myItemAdapter = new ShelfGridAdapter(shelfData);
        myItemAdapter.setItemOnLongClickListener(onShelfItemLongClick);
        myItemAdapter.setOnShelfItemClickListener(onShelfItemClickListener);
        mAdapter = myItemAdapter;
        // The RecyclerView gets the drag wrapper, not myItemAdapter; both are kept so onDestroy
        // can release the wrapper chain.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        // Attached only after the layout manager, adapter and animator are set.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }


    /**
     * Returns true as soon as any GPTravelDetailJson row with this locationId has a
     * GPTravelLocDetailJson child with a non-empty filePath whose isDelete is not "yes". Example:
     * children marked deleted, deleted, live give true at the third; all deleted gives false. An
     * exception is logged, and the value reached so far is returned.
     */
    private boolean checkDayHasData(String detailId) {
        boolean response = false;
        try {
            Cursor locPathCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where locationId = ?", new String[]{detailId});
            while (locPathCursor.moveToNext()){
                String locPathId = locPathCursor.getString(locPathCursor.getColumnIndex("_id"));
                Cursor locPathDetailCursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ? and filePath is not null and filePath != ?", new String[]{locPathId,""});
                int num = locPathDetailCursor.getCount();
                LogUtil.e(TAG+"当前阁楼详情总数量为"+num);
                while (locPathDetailCursor.moveToNext()){
                    String isDelete = locPathDetailCursor.getString(locPathDetailCursor.getColumnIndex("isDelete"));
                    if("yes".equals(isDelete)){
                        response = false;
                    }else {
                        response = true;
                        break;
                    }
                }
                if(response){
                    break;
                }
                locPathDetailCursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG+"添加阁楼线路信息异常，小地图"+e.toString()+",,,,,"+e.getMessage());
        }
        return response;
    }

    /**
     * Builds a drop-down with share and add entries; each entry runs its action and then dismisses
     * the popup.
     */
    private void showMenu() {
        View view = LayoutInflater.from(context).inflate(R.layout.dg_shelf_menu, null);

        ImageView shelfShare = (ImageView) view.findViewById(R.id.shelf_share);
        ImageView shelfUpload = (ImageView) view.findViewById(R.id.shelf_add);

        shelfShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareShelf();
                popupWindow.dismiss();
            }
        });


        shelfUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImage();
                popupWindow.dismiss();
            }
        });

        // The size is 100 by 95 dp converted to pixels, and the final true makes the popup
        // focusable.
        popupWindow = new PopupWindow(view, Tools.dip2px(context, 100),
                Tools.dip2px(context, 95), true);

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return false;
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);

        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Measured without constraints to learn the content width before showing.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        int contentWidth = popupWindow.getContentView().getMeasuredWidth();
        // The x offset shifts the popup left by 332 pixels minus its width; for example, content
        // 200 px wide gives -132.
        popupWindow.showAsDropDown(addButton, -(332 - contentWidth), 0);
    }

    private Dialog changeUpload;

    /**
     * Shows a full-width dialog in one of two modes keyed by the argument. In "上传状态更改" mode, OK
     * opens AcUploadCondition. In "分享" mode, the dialog shows the server's title and message, and
     * Cancel shares anyway with the stored shareUrl. Any other string shows the dialog with no
     * listeners set. The share button is re-enabled first.
     */
    private void showChangeUploadAlert(String checkState) {
        ibt_header_right1.setClickable(true);
        changeUpload = new Dialog(mContext, R.style.dialog);
        View viewDelete = getLayoutInflater().inflate(R.layout.dg_change_upload, null);
        // Full width is set both on the content layout params and on the window attributes.
        changeUpload.setContentView(viewDelete, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        Window window = changeUpload.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        changeUpload.onWindowAttributesChanged(wl);
        final Button btOk = (Button) viewDelete.findViewById(R.id.bt_ok);
        final Button btCancel = (Button) viewDelete.findViewById(R.id.bt_cancel);
        if(checkState.equals("上传状态更改")){
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeUpload.dismiss();
                    Intent intent = new Intent(context, AcUploadCondition.class);
                    startActivity(intent);
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeUpload.dismiss();
                }
            });

        }else if(checkState.equals("分享")){
            TextView change_upload_message = (TextView) viewDelete.findViewById(R.id.change_upload_message);
            TextView change_upload_title = (TextView) viewDelete.findViewById(R.id.change_upload_title);
            change_upload_message.setText(this.change_upload_message);
            change_upload_title.setText(this.change_upload_title);
            btOk.setText("暂不分享");
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeUpload.dismiss();

                }
            });
            btCancel.setText("仍去分享");
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares with an empty image and title, using the link saved by the last
                    // successful shareShelf reply.
                    ShareTools.share(shareUrl, "","",context);
                    changeUpload.dismiss();
                }
            });
        }
        changeUpload.show();
    }
    /**
     * Title and message split from the server's "84" reply in shareShelf and shown by the "分享"
     * dialog.
     */
    private String change_upload_message = "";
    private String change_upload_title = "";
    /**
     * Link saved from the last "00" share reply; the "分享" dialog reuses it.
     */
    private String shareUrl = "";
    private MyStringCallBack getTravelDetailCallback = new MyStringCallBack(this) {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
            TravelDetailById travelDetail = (TravelDetailById) parseJsonToClass.getMessage();
        }
    };
    /**
     * Posts the shelf's server ID with the current time and acts on the reply status. "00" parses
     * shareUrl, pic and travelName from the message and shares; "84" shows the share-mode dialog
     * with the server's title and message; anything else shows a toast. Both callbacks re-enable
     * the share button.
     */
    private void shareShelf() {
        MyStringCallBack shareTravelByDetailCallback = new MyStringCallBack(context) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("ICY", "share journey on error");
                ibt_header_right1.setClickable(true);
            }

            @Override
            public void onResponse(String response, int id) {
                ParseJsonToClass parseJsonToClass = new ParseJsonToClass(response);
                ibt_header_right1.setClickable(true);

                if(parseJsonToClass.getStatus().equals("00")){
                    String text=(String)parseJsonToClass.getMessage();
                    try{
                        JSONObject jsonObject = new JSONObject(text);
                        shareUrl = jsonObject.getString("shareUrl");
                        String image = jsonObject.getString("pic");
                        String title = jsonObject.getString("travelName");
                        // A travel name containing "我的游迹" is replaced by a title built from the
                        // location text, or by a fixed title when that text still reads "时空阁楼".
                        if(title.contains("我的游迹")){
                            if(tvLocation.getText().toString().equals("时空阁楼")){
                                ShareTools.share(shareUrl, image, "我的时空阁楼",context);

                            }else{
                                ShareTools.share(shareUrl, image, "时空阁楼:我在"+tvLocation.getText().toString() ,context);

                            }
                        }else {
                            ShareTools.share(shareUrl, image, title,context);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(parseJsonToClass.getStatus().equals("84")){
                    // The text is expected as "title&message"; without "&" the message is empty.
                    String[] str = parseJsonToClass.getText().split("&");
                    change_upload_title = str[0];
                    change_upload_message = str.length > 1 ? str[1] : "";
                    showChangeUploadAlert("分享");
                }else {
                    MyToast.showToast("抱歉，阁楼分享出现问题", context);
                }
            }
        };
        NetWorks netWorks = new NetWorks(context);
        JSONObject jsonObjectParem = new JSONObject();
        try {
            // Requires gpTravelDetailJson to be loaded; any exception while building or sending
            // the request is printed.
            jsonObjectParem.put("travelDetailId", gpTravelDetailJson.ID);
            jsonObjectParem.put("shareTime", Tools.getTimeStamp());
            netWorks.shareTravelByDetail(shareTravelByDetailCallback, jsonObjectParem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void backgroundAlpha(float bgAlpha) {
        // Used by showMenu to dim the activity behind the popup and to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Configures the shared picker instance: no camera, cropping on, up to 9 picks, a circular
     * crop frame 250 dp square converted to pixels (750 px at density 3), and output of 500 by 500
     * pixels.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        int screenHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        imagePicker.setFocusHeight(screenHeight);//裁剪框高度
        imagePicker.setFocusWidth(screenWidth);//裁剪框宽度
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
    }

    /**
     * Runs the base handling first, then the edit toggle. The edit control enables the note,
     * focuses it and shows the keyboard; the confirm button saves the name and note, locks the
     * field and hides the keyboard; the location text only shows the confirm button and the
     * keyboard.
     */
    @Override
    protected void clickProcess(int viewId) {
        super.clickProcess(viewId);
        if (viewId == R.id.lbt_edit) {
            MobclickAgent.onEvent(context,"YouJi_DianJi_XieZiMianBan_BianJi");
            etContent.setEnabled(true);
            etContent.requestFocus();
            ibtFinishEdit.setVisibility(View.VISIBLE);
            lbtEdit.setVisibility(View.INVISIBLE);
            InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etContent, 0);
        } else if (viewId == R.id.ibt_ok) {
            MobclickAgent.onEvent(context,"YouJi_DianJi_XieZiMianBan_BianJiWanCheng");
            updateTravelDetailDatabase();
            etContent.setEnabled(false);
            ibtFinishEdit.setVisibility(View.INVISIBLE);
            lbtEdit.setVisibility(View.VISIBLE);
            CodeSegment.hideSoftKeyBoard(etContent);
        }else if(viewId == R.id.tv_location_sub){
            ibtFinishEdit.setVisibility(View.VISIBLE);
            InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(etContent, 0);
        }
    }

    /**
     * Saves the location text and note to the shelf row matched by shelfId, blanks uploadType
     * there and on the path and journey rows, broadcasts the new name and starts the upload
     * service. Called both by the confirm button and by getLocationName when the looked-up place
     * differs.
     */
    private void updateTravelDetailDatabase() {
        ContentValues values = new ContentValues();
        values.put("locName", tvLocation.getText().toString().trim());
        values.put("note", etContent.getText().toString().trim());
        values.put("uploadType", "");
        values.put("userUpdateTime", Tools.getTimeStamp());
        sqlDb.update("GPTravelDetailJson", values, "locationId=?", new String[]{shelfId});
        sqlDb.execSQL("update GPTravelPathJson set uploadType = ? where _id=?", new Object[]{"", mTravelPathID});
        sqlDb.execSQL("update GPTraveJson set uploadType = ? where app_travelId=?", new Object[]{"", mJourneyId});
        sendUpdateInfo(tvLocation.getText().toString().trim());
        upLoadTravelData();
    }
    /***
     * 启动后台上传服务
     */
    private void upLoadTravelData() {
        Intent uploadService = new Intent(this, UpLoadService.class);
        // The service receives operation code 1 under "upload_operate".
        uploadService.putExtra("upload_operate", 1);
        startService(uploadService);
    }

    /***
     * 更新主面板游迹的定位信息
     */
    private void sendUpdateInfo(String location) {
        // Goes to any receiver registered for UPDATE; the extras are the trimmed name and the
        // shelf id.
        Intent intent = new Intent();
        intent.setAction(UPDATE);
        intent.putExtra(UPDATE_DATA, location);
        intent.putExtra("id",shelfId);
        sendBroadcast(intent);
    }

    /***
     * 通知我的所有阁楼的单个阁楼中图片删除的信息，进而显示或不显示所对应阁楼的小图标
     */
    private void sendDeletePicInfo(String location) {
        // The parameter holds the item's file path, which is sent under PIC_PATH.
        Intent intent = new Intent();
        intent.setAction(DELETE_PIC);
        intent.putExtra(PIC_PATH, location);
        sendBroadcast(intent);
    }

    /***
     * 打开图片选择器获取图片
     */
    private void getImage() {
        //删除拍摄时间以146开头的记录
        Cursor locDetailCursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID=?", new String[]{String.valueOf(gpTravelDetailJson._id)});
        while (locDetailCursor.moveToNext()) {
            String time = locDetailCursor.getString(locDetailCursor.getColumnIndex("shootingTime"));
            String id3 = locDetailCursor.getString(locDetailCursor.getColumnIndex("_id"));
            if (time.startsWith("146")) {
                sqlDb.delete("GPTravelLocDetailJson", "_id = ?", new String[]{id3});
            }
        }
        locDetailCursor.close();

        mImageCaptureUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "pic"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        mImageCaptureUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), UUID.randomUUID() + ".jpg"));
        Uri imgUri = Uri.fromFile(MediaFile.getOutputMediaFile(
                String.valueOf(UUID.randomUUID()), MediaFile.FileType_Image));
        // The picker receives the paths to hide, built by getDisShow.
        Intent intent = new Intent(this, ImageGridActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<CharSequence> disShow = getDisShow();
        bundle.putCharSequenceArrayList("disShow", disShow);
        intent.putExtras(bundle);
        startActivityForResult(intent, IMAGE_PICKER);
    }

    /**
     * Collects the fileName of every row in the table, across all shelves and including
     * soft-deleted rows whose fileName was blanked, as the list the picker should not show.
     */
    private ArrayList<CharSequence> getDisShow() {
        ArrayList<CharSequence> disShow = new ArrayList<>();
        Cursor locDetailCursor = sqlDb.rawQuery("select fileName from GPTravelLocDetailJson ", null);
        while (locDetailCursor.moveToNext()) {
            String filePath = locDetailCursor.getString(locDetailCursor.getColumnIndex("fileName"));
            disShow.add(filePath);
        }
        locDetailCursor.close();
        return disShow;
    }

    @Override
    protected void onHeaderRightIbtClick() {
        super.onHeaderRightIbtClick();
    }


    /**
     * Each row with this locationId overwrites gpTravelDetailJson, so the last row wins. For each
     * one, the path id and journey id are read, and the row's non-deleted item rows are appended
     * to mListData. After the loop, the list is sorted and wrapped in a new ShelfDataProvider,
     * which initView hands to the adapter.
     */
    private void getTravelDetail(String id) {
        Cursor locPathCursor = sqlDb.rawQuery("select * from GPTravelDetailJson where locationId = ?", new String[]{id});
        while (locPathCursor.moveToNext()){
            gpTravelDetailJson = new GPTravelDetailJson();
            gpTravelDetailJson._id = locPathCursor.getLong(locPathCursor.getColumnIndex("_id"));
            gpTravelDetailJson.locName = locPathCursor.getString(locPathCursor.getColumnIndex("locName"));
            gpTravelDetailJson.highID = locPathCursor.getString(locPathCursor.getColumnIndex("highID"));
            gpTravelDetailJson.ID = locPathCursor.getString(locPathCursor.getColumnIndex("ID"));
            gpTravelDetailJson.coordinates = locPathCursor.getString(locPathCursor.getColumnIndex("coordinates"));
            tvLocation.setText(gpTravelDetailJson.locName);
            gpTravelDetailJson.note = locPathCursor.getString(locPathCursor.getColumnIndex("note"));
            // A null or empty note leaves the field's current text unchanged.
            if(!TextUtils.isEmpty(locPathCursor.getString(locPathCursor.getColumnIndex("note")))){
                etContent.setText(locPathCursor.getString(locPathCursor.getColumnIndex("note")));
            }
            mTravelPathID = gpTravelDetailJson.highID;
            Cursor travelCursor = sqlDb.rawQuery("select * from GPTravelPathJson where _id = ?", new String[]{mTravelPathID});
            // Only the first matching path row is read.
            while (travelCursor.moveToNext()){
                mJourneyId = travelCursor.getString(travelCursor.getColumnIndex("highID"));
                break;
            }
            travelCursor.close();
            // Rows with isDelete "yes" are left out; a row that throws while being read is logged
            // and skipped, and the remaining rows still load.
            if (gpTravelDetailJson!=null&& !TextUtils.isEmpty(String.valueOf(gpTravelDetailJson._id))) {
                Cursor locDetailCursor = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ?", new String[]{String.valueOf(gpTravelDetailJson._id)});
                LogUtil.e("阁楼id为" + gpTravelDetailJson._id + ",,,,,阁楼详情个数为" + locDetailCursor.getCount());
                while (locDetailCursor.moveToNext()) {
                    try {
                        GPTravelLocDetailJsonSort detailJson = new GPTravelLocDetailJsonSort();
                        detailJson._id = locDetailCursor.getLong(locDetailCursor.getColumnIndex("_id"));
                        detailJson.app_travelLocDetailId = locDetailCursor.getString(locDetailCursor.getColumnIndex("app_travelLocDetailId"));
                        detailJson.orders = locDetailCursor.getString(locDetailCursor.getColumnIndex("orders"));
                        detailJson.describetype = locDetailCursor.getString(locDetailCursor.getColumnIndex("describetype"));
                        detailJson.filePath = locDetailCursor.getString(locDetailCursor.getColumnIndex("filePath"));
                        detailJson.fileName = locDetailCursor.getString(locDetailCursor.getColumnIndex("fileName"));
                        detailJson.note = locDetailCursor.getString(locDetailCursor.getColumnIndex("note"));
                        detailJson.isShow = locDetailCursor.getString(locDetailCursor.getColumnIndex("isShow"));
                        detailJson.userUpdateTime = locDetailCursor.getString(locDetailCursor.getColumnIndex("userUpdateTime"));
                        detailJson.shootingTime = locDetailCursor.getString(locDetailCursor.getColumnIndex("shootingTime"));
                        detailJson.ID = locDetailCursor.getString(locDetailCursor.getColumnIndex("ID"));
                        detailJson.operateType = locDetailCursor.getString(locDetailCursor.getColumnIndex("operateType"));
                        detailJson.highID = locDetailCursor.getString(locDetailCursor.getColumnIndex("highID"));
                        detailJson.totalTime = locDetailCursor.getString(locDetailCursor.getColumnIndex("totalTime"));
                        detailJson.uploadType = locDetailCursor.getString(locDetailCursor.getColumnIndex("uploadType"));
                        detailJson.timeLength = locDetailCursor.getString(locDetailCursor.getColumnIndex("timeLength"));
                        String isDelete = locDetailCursor.getString(locDetailCursor.getColumnIndex("isDelete"));
                        if(!"yes".equals(isDelete)){
                            mListData.add(detailJson);
                        }

                    } catch (Exception e) {
                        LogUtil.e("添加阁楼详情数据条异常");
                    }
                }
                locDetailCursor.close();
            }
        }
        // This is skipped when no row matched, because gpTravelDetailJson is then null.
        if (gpTravelDetailJson != null) {
            // The stored coordinates may replace the location name once the address lookup
            // replies.
            getLocationName(gpTravelDetailJson.coordinates);
        }

        locPathCursor.close();
        Collections.sort(mListData);
        shelfData = new ShelfDataProvider(mListData);

    }



    /**
     * Splits the stored coordinates at commas and passes the second part, then the first, to the
     * address lookup; "a,b" sends b then a. It runs only when connected. On an OK reply with
     * results, the first formatted_address is used, cut to its first space-separated token when it
     * contains "中国". Parse errors are logged.
     */
    private void getLocationName(String coordinate) {
        final String[] mListString = coordinate.split(",");
        if (isNetworkConnected()) {
            netWorks.getCurrentAddress(new MyStringCallBack(context) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e(TAG + "google地图结果解析异常" + e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray results = jsonObject.optJSONArray("results");
                        if (results.length() > 0) {
                            String status = jsonObject.getString("status");
                            if ("OK".equals(status)) {
                                String currrent = ((JSONObject) results.get(0)).getString("formatted_address");
                                String[] split = new String[]{};
                                if (currrent.contains("中国")) {
                                    split = currrent.split(" ");
                                    mCurrentCity = split[0];
                                }else {
                                    mCurrentCity = currrent;
                                }
                                // Compares against the name loaded at start; any difference
                                // updates the label, rewrites the database row, broadcasts and
                                // starts an upload.
                                if (!gpTravelDetailJson.locName.equals(mCurrentCity)) {
                                    tvLocation.setText(mCurrentCity);
                                    updateTravelDetailDatabase();

                                }
                            }
                        }
                        LogUtil.e(TAG + "google地图结果解析异常" + response);
                    } catch (Exception e) {
                        LogUtil.e(TAG + "google地图结果解析异常" + e.toString());
                    }

                }
            }, mListString[1], mListString[0]);
        }
    }


    /***
     * 判断网络状态
     */
    public boolean isNetworkConnected() {
        // True when there is an active network that is connected or connecting; a null active
        // network counts as offline.
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivity.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    private UpdateReceiver receiver;


    /**
     * Applies visibility changes made elsewhere. For action "data", update_show "1" shows and "0"
     * hides the item whose path equals update_url; unknown paths and other values are ignored.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("data")) {
                String filePath = intent.getStringExtra("update_url");
                String isShow = intent.getStringExtra("update_show");
                // Items are looked up by file path, not id, so a path that is not on this shelf
                // ends the handling here.
                if (shelfData.getItem(filePath) == null) {
                    return;
                }
                if ("1".equals(isShow)) {
                    shelfData.getItem(filePath).isVisible = true;
                    myItemAdapter.notifyDataSetChanged();
                    LogUtil.e(TAG + "收到了广播可见");
                } else if ("0".equals(isShow)) {
                    shelfData.getItem(filePath).isVisible = false;
                    myItemAdapter.notifyDataSetChanged();
                    LogUtil.e(TAG + "收到了广播不可见");
                }
            }
        }
    }

}
