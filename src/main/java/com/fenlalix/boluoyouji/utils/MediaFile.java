/*
 * Builds File paths for app media. Images, sound and video each get a subfolder under a media
 * folder in the app directory, with a .jpg, .mp3 or .mp4 extension. getOutputMediaFile returns
 * null when external storage is not mounted or a folder cannot be created. It creates the folders
 * but not the file itself.
 */
package com.fenlalix.boluoyouji.utils;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class MediaFile {
	public static final int FileType_Image = 1;
	public static final int FileType_Video = 2;
	public static final int FileType_Sound = 3;
	/** 图片文件夹名 */
	public static final String ImageFolder = "image";
	/** 音频文件夹名 */
	public static final String VoiceFolder = "sound";
	/** 视频文件夹名 */
	public static final String VideoFolder = "video";

	public static String generateFileName(int fileType) {
		// Ignores fileType; each call returns a random UUID string that can serve as a name
		// without extension.
		String filename = String.valueOf(UUID.randomUUID());
		return filename;
	}

	/**
	 * 
	 * @param newName 文件名，不带后缀
	 */
	public static File getOutputMediaFile(String newName, int type) {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String dir = "";
			String ext = "";
			String directory = "";
			// An unknown type leaves dir and ext empty, so the file goes directly into the media
			// folder with no extension.
			if (type == FileType_Image) {
				dir = ImageFolder;
				ext = ".jpg";
				directory = Environment.DIRECTORY_PICTURES;
			}
			else if (type == FileType_Sound) {
				dir = VoiceFolder;
				ext = ".mp3";
				directory = Environment.DIRECTORY_MUSIC;
			}
			else if (type == FileType_Video) {
				dir = VideoFolder;
				ext = ".mp4";
				directory = Environment.DIRECTORY_MOVIES;
			}

			File storageDir = new File(Tools.getAppDir(), "media");
			if (!storageDir.exists()) {
				if (!storageDir.mkdirs()) {
					return null;
				}
			}

			File mediaStorageDir = new File(storageDir.getPath(), dir);
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					return null;
				}
			}
			// For example, name abc with the image type gives <app dir>/media/image/abc.jpg.
			File newFile = new File(mediaStorageDir.getPath() + File.separator + newName + ext);
			return newFile;
		}
		else {
			return null;
		}
	}
}
