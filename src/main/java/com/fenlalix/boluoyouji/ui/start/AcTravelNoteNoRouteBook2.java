/*
 * Sets up a travel note for a day that has no route book. It builds a one-day Journey in memory
 * and puts it in the intent before the parent's initView runs. The local id and name default to
 * today's date, and are replaced from the GPTraveJson row when a server travel id is passed in.
 * Route-book loading is replaced by drawing only the recorded path. The note row is created once,
 * with an empty journeyId, and a broadcast then asks the travel list to refresh.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenlalix.boluoyouji.common.data.UserInfo;
import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今天没有路书的游记页（新版）：与AcTravelNote2同一个地图和记录逻辑，只有一天（第1天），
 * 游记以日期（yyyyMMdd）为本地id，不请求路书数据。启动参数travelId为服务器游记ID，可为空。
 */
public class AcTravelNoteNoRouteBook2 extends AcTravelNote2 {

    /**
     * Opened in initView and reused by createTravelNote; it is null until initView has run.
     */
    private SQLiteDatabase sqlDb;
    private String mAppTravelId;
    private String mTravelName;

    @Override
    protected void initView() {
        sqlDb = new CupboardSQLiteOpenHelper(this).getWritableDatabase();
        // These defaults stay when no travelId is given or when it matches no row.
        mAppTravelId = Tools.getSimpleDate();
        mTravelName = Tools.getDate().substring(2) + "我的游记";
        String travelId = getIntent().getStringExtra("travelId");
        if (!TextUtils.isEmpty(travelId)) {
            // Looks the row up by server ID; if the cursor is empty, the date-based id and name
            // are kept.
            Cursor travel = sqlDb.rawQuery("select app_travelId,travelName from GPTraveJson where ID=?", new String[]{travelId});
            if (travel.moveToNext()) {
                mAppTravelId = travel.getString(travel.getColumnIndex("app_travelId"));
                mTravelName = travel.getString(travel.getColumnIndex("travelName"));
            }
            travel.close();
        }
        LogUtil.e("无路书游记的本地id为" + mAppTravelId);

        //以今天为唯一一天的游记充当路书，后续的记录、拍摄、播放和分享都按它进行
        Intent intent = getIntent();
        // The extras describe a single first day, matching the single D1 entry built by
        // todayJourney.
        intent.putExtra("routeBook", todayJourney());
        intent.putExtra("dayTh", "1");
        intent.putExtra("allDay", 1);
        super.initView();
        // The title is set after super.initView(), so it shows mTravelName, which may have come
        // from the stored row.
        setWinTitle(mTravelName);
    }

    /**
     * Builds the JSON shape that Gson maps onto Journey: one info entry, D1, dated today with
     * empty cities and attractions, and the local id as journeyId. A JSONException from put is
     * only logged, so in that case the Journey may be only partly filled.
     */
    private Journey todayJourney() {
        JSONObject journey = new JSONObject();
        try {
            JSONObject day = new JSONObject();
            day.put("day", "D1");
            day.put("date", Tools.getDate());
            day.put("citys", "");
            day.put("attractions", "");
            journey.put("journeyId", mAppTravelId);
            journey.put("journeyName", mTravelName);
            journey.put("beginTime", Tools.getDate());
            journey.put("pic", "");
            journey.put("info", new JSONArray().put(day));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Gson().fromJson(journey.toString(), Journey.class);
    }

    //没有路书：不请求路书的景点和线路，只画记录下的游迹和阁楼
    @Override
    protected void getJourneyByDayData() {
        inflateRealPathByDay();
    }

    @Override
    protected void getJourneyByDayOfflineData() {
        inflateRealPathByDay();
    }

    //无路书游记不关联路书，journeyId为空
    @Override
    protected void createTravelNote() {
        // The check is by local id, so the row is inserted only once per local id; later calls
        // find the row and neither write nor broadcast.
        Cursor travel = sqlDb.rawQuery("select app_travelId from GPTraveJson where app_travelId=?", new String[]{mAppTravelId});
        if (travel.getCount() == 0) {
            // ID and journeyId are both written empty, because this note has no server copy and no
            // route book yet. The uploader is the stored userid.
            sqlDb.execSQL("REPLACE INTO GPTraveJson (app_travelId,journeyId,travelName,beginTime,uploadUser,operateType,userUpdateTime,ID) values (?,?,?,?,?,?,?,?)",
                    new Object[]{mAppTravelId, "", mTravelName, Tools.getDate(), UserInfo.getByKey(this, "userid"), "1", Tools.getTimeStamp(), ""});
            //更新我的游记列表
            Intent intent = new Intent();
            intent.setAction(FgStart.UPDATE_INFO);
            sendBroadcast(intent);
        }
        travel.close();
    }
}
