/*
 * Loads bitmaps for display: a frame from a video file, or a local image decoded from a file
 * stream. createVideoThumbnail returns the bundled drawable pic_1 when the file is missing, no
 * frame is found or an exception occurs. getLoacalBitmap uses that drawable only when the file
 * cannot be opened.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.fenlalix.boluoyouji.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ThumbnailUtils {

	public static Bitmap createVideoThumbnail(Context context,String url) {

		MediaMetadataRetriever media = new MediaMetadataRetriever();

		Bitmap bitmap = null;
		File destFile = new File(url); // 初始化文件
		try {
			if (!destFile.exists()) {
				LogUtil.e("获取缩略图失败111");
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_1);
				return bitmap;
			}
			media.setDataSource(destFile.getAbsolutePath());
			// getFrameAtTime with no argument picks a representative frame. A null result falls
			// through to the placeholder below.
			bitmap = media.getFrameAtTime();
			if (bitmap != null) {
				return bitmap;
			}
			LogUtil.e("获取缩略图失败");
		} catch (Exception e) {
			LogUtil.e("获取缩略图异常");
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_1);
			return bitmap;
		}
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_1);
		return bitmap;
	}


	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(Context context,String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			// decodeStream returns null for data it cannot decode, and that case is not replaced
			// by the placeholder.
			bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogUtil.e("加载本地图片异常");
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_1);
		}
		return bitmap;
	}
}
