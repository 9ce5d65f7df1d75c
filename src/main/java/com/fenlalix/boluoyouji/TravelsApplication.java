/*
 * Application subclass that holds process-wide state: static flags and a key-to-province map
 * usable without an instance, per-instance camera and view values reached through getInstance, a
 * database helper, and a list of activities that exit() finishes before ending the process.
 * onCreate stores this object in the static instance and context fields, builds the database
 * helper, and then registers push message and notification-click handlers. attachBaseContext
 * installs MultiDex before onCreate runs. Static getters return their defaults (false or null)
 * until a setter or onCreate has assigned them.
 */
package com.fenlalix.boluoyouji;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenlalix.boluoyouji.database.CupboardSQLiteOpenHelper;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelsApplication extends Application {

	private static final String TAG = TravelsApplication.class.getSimpleName();

	/**
	 * Assigned in onCreate; getInstance returns it so that activities can reach the camera and
	 * view fields.
	 */
	private static TravelsApplication instance;
	private static Context mContext;
	private List<Activity> activityList = new ArrayList<Activity>();

	private boolean isAnimaEnd;
	
	/**
	 * Static, so values set by one screen stay visible to later screens until clearAddSpotArea
	 * runs.
	 */
	private static Map<String, String> addSpotArea = new HashMap<String, String>();

	private static boolean isOfflineMode = false;
	private static boolean isRouteBookRecord = false;
	private static boolean isNoRouteBookRecord= false;
	private static boolean isNewCustomTrip;
	private static boolean isDebug;

	private int customViewHeight;
	private int customViewWidth;
	private CupboardSQLiteOpenHelper dbHelper;

	private boolean cameraFlag;
	private String cameraFile;

	private PushAgent mPushAgent;

	public boolean isCameraFlag() {
		return cameraFlag;
	}

	public void setCameraFlag(boolean cameraFlag) {
		this.cameraFlag = cameraFlag;
	}

	public String getCameraFile() {
		return cameraFile;
	}

	public void setCameraFile(String cameraFile) {
		this.cameraFile = cameraFile;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		instance = this;
		dbHelper = new CupboardSQLiteOpenHelper(this);

		// Must be set before umengPush, which passes it to setDebugMode.
		isDebug = false;

		umengPush();
	}

	public static String getAddSpotArea(String key) {
		return addSpotArea.get(key);
	}

	public static void setAddSpotArea(String key, String province) {
		addSpotArea.put(key, province);
	}
	
	/**
	 * Swaps in a new empty map, so getAddSpotArea returns null for every key until it is set
	 * again.
	 */
	public static void clearAddSpotArea(){
		addSpotArea = new HashMap<String,String>();
	}

	public static boolean isNoRouteBookRecord() {
		return isNoRouteBookRecord;
	}

	public static void setIsNoRouteBookRecord(boolean b) {
		isNoRouteBookRecord = b;
	}

	/**
	 * Registers two handlers on the push agent: one for custom messages and notification building,
	 * and one for taps on a notification.
	 */
	public void umengPush() {
		mPushAgent = PushAgent.getInstance(this);

		mPushAgent.setDebugMode(isDebug);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Posts the work to a Handler bound to the calling thread's looper, and the toast
				// then shows msg.custom from there.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 自定义消息的点击统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						} else {
							// 自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * 
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Only builder_id 1 gets the custom layout; every other id falls back to the
				// default notification style.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					// The RemoteViews layout takes its title, text, large icon and small icon from
					// the message, and the same small icon id is also set on the builder for the
					// status bar.
					RemoteViews myNotificationView = new RemoteViews(
							context.getPackageName(), R.layout.notification_view);
					myNotificationView.setTextViewText(
							R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text,
							msg.text);
					myNotificationView.setImageViewBitmap(
							R.id.notification_large_icon, getLargeIcon(context,
									msg));
					myNotificationView.setImageViewResource(
							R.id.notification_small_icon, getSmallIconId(context, msg));
					// setAutoCancel(true) removes the notification once it is tapped.
					builder.setContent(myNotificationView)
							.setSmallIcon(getSmallIconId(context, msg))
							.setTicker(msg.ticker).setAutoCancel(true);
					return builder.build();
				default:
					// 其他builder_id使用默认样式
					return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void openActivity(Context context, UMessage msg) {
				// Nothing opens when msg.activity is null or holds only whitespace.
				if (msg.activity != null && !TextUtils.isEmpty(msg.activity.trim())) {
					Intent intent = new Intent();
					intent.setClassName(context, msg.activity);
					// NEW_TASK is needed because the context passed in may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						// An entry with a null key is not put into the intent, but it is still
						// logged.
						if (key != null) {
							intent.putExtra(key, value);
						}
						LogUtil.e(TAG + key + value);
					}
					context.startActivity(intent);
				}
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};

		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	public static boolean isNewCustomTrip() {
		return isNewCustomTrip;
	}

	public static void setNewCustomTrip(boolean newCustomTrip) {
		TravelsApplication.isNewCustomTrip = newCustomTrip;
	}

	public void setAnimaEnd(boolean isAnimaEnd) {
		this.isAnimaEnd = isAnimaEnd;
	}

	public boolean isAnimaEnd() {
		return isAnimaEnd;
	}

	public void setCustomViewWidth(int customViewWidth) {
		this.customViewWidth = customViewWidth;
	}

	public void setCustomViewHeight(int customViewHeight) {
		this.customViewHeight = customViewHeight;
	}

	public int getCustomViewHeight() {
		return customViewHeight;
	}

	public int getCustomViewWidth() {
		return customViewWidth;
	}

	public static boolean getRouteBookRecord() {
		return isRouteBookRecord;
	}

	public static void setIsRouteBookRecord(boolean b) {
		isRouteBookRecord = b;
	}

	public static boolean isOfflineMode() {
		return isOfflineMode;
	}

	public static void setOfflineMode(boolean b) {
		isOfflineMode = b;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Returns the object stored by onCreate; the null branch only runs if this is called before
	 * onCreate.
	 */
	public static synchronized TravelsApplication getInstance() {
		if (null == instance) {
			instance = new TravelsApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		// The finally block ends the process even when a finish() call throws; only activities
		// passed to addActivity are finished.
		try {
			for (Activity activity : activityList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		LogUtil.e(TAG + "内存低");
		// The call only asks the VM for a collection; it does not force one.
		System.gc();

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here so that classes in secondary dex files can load before onCreate and any
		// code it calls.
		MultiDex.install(this);
	}
}
