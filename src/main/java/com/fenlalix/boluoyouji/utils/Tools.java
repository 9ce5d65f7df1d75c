/*
 * Static helpers used across the app: date strings in the default locale, app folder setup, size
 * and number formatting, text-to-number parsing that never throws, file name handling, picture
 * decoding and scaling, Base64 of files, and the start of the upload service. The parsers share
 * one rule: null, blank or bad text gives the default value instead of an exception.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.fenlalix.boluoyouji.TravelsApplication;
import com.fenlalix.boluoyouji.common.CommonData;
import com.fenlalix.boluoyouji.service.UpLoadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具
 */
public class Tools {

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getTimeStamp() {
        return getTimeStamp(System.currentTimeMillis());
    }

    /** The time ms (milliseconds) as yyyy-MM-dd HH:mm:ss. */
    public static String getTimeStamp(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(ms));
    }

    /** 今天 yyyy-MM-dd */
    public static String getDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /** 今天 yyyy/MM/dd */
    public static String getDateC() {
        return format("yyyy/MM/dd", new Date());
    }

    /** 今天 yyyyMMdd */
    public static String getSimpleDate() {
        return format("yyyyMMdd", new Date());
    }

    /** 明天 yyyy-MM-dd */
    public static String getNextDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /** 当前时间 HH:mm:ss */
    public static String getTimeHMS() {
        return format("HH:mm:ss", new Date());
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat on each call, because that class is not thread-safe and these
        // methods can run on any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 应用目录 (sdcard/boluoyouji) */
    public static String getAppDir() {
        // The folder under external storage named by CommonData.APP_DIR; it has to be created
        // before use, for example by setNoMedia.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + CommonData.APP_DIR;
    }

    /** Creates dir with a .nomedia file, so the gallery leaves its pictures out. */
    public static void setNoMedia(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // createNewFile returns false without error when .nomedia already exists, so calling
            // this again does nothing more.
            new File(file, ".nomedia").createNewFile();
        } catch (IOException e) {
            LogUtil.e("创建.nomedia异常" + e.toString());
        }
    }

    /** 版本名称 */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e("获取版本号异常" + e.toString());
            // A missing package name or a lookup failure gives an empty string, never null.
            return "";
        }
    }

    /** A byte count as text, e.g. 1.25MB. */
    public static String transSize(long size) {
        // Each step divides by 1024. For example, 1310720 is not under 1024*1024, so it gives
        // 1310720/1024/1024 = 1.25, shown as 1.25MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    /** Starts UpLoadService, which sends every travel note not yet uploaded. */
    public static void startUploadService(Context context) {
        Intent intent = new Intent(context, UpLoadService.class);
        // The service reads upload_operate to choose what to do, and 1 is the value used to start
        // uploading.
        intent.putExtra("upload_operate", 1);
        context.startService(intent);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is
        // 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The sum of two numbers given as text; text that is not a number counts as 0. */
    public static String addTwoStr(String a, String b) {
        // BigDecimal keeps exact decimals ("0.1" plus "0.2" gives 0.3, not 0.30000000000000004).
        // toPlainString writes the result without an exponent.
        return toBigDecimal(a).add(toBigDecimal(b)).toPlainString();
    }

    private static BigDecimal toBigDecimal(String s) {
        try {
            // A null s throws on trim and lands in the catch, so null counts as zero too.
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static double strToDouble(String s) {
        try {
            // null, blank or malformed text all give 0.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int strToInt(String s) {
        return strToInt(s, 0);
    }

    public static int strToInt(String s, int defaultValue) {
        try {
            // Surrounding spaces are trimmed; a value out of int range fails to parse and gives
            // defaultValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int strToIntDefaultOne(String s) {
        return strToInt(s, 1);
    }

    public static long strToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The last path segment of a URL or path. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The text after the last dot of a file name, or "" when there is none. */
    public static String getExtensionName(String fileName) {
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            // A trailing dot such as "a." gives ""; ".nomedia" gives "nomedia".
            if (dot > -1 && dot < fileName.length() - 1) {
                return fileName.substring(dot + 1);
            }
        }
        return "";
    }

    /** The file path of a picture Uri. */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getImageAbsolutePath(context, uri);
    }

    /** Decodes the picture at path, sampled down to at most about 1024 pixels a side. */
    public static Bitmap readBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The loop keeps halving while either side would stay at or above 1024. A 4000x3000
        // picture stops at sample 2 and decodes at 2000x1500. A path that cannot be decoded leaves
        // the sample at 1, and the second decode then returns null.
        while (options.outWidth / (sample * 2) >= 1024 || options.outHeight / (sample * 2) >= 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled down to fit 480 x 480 (avatar size). */
    public static Bitmap ratio(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // For 960x640 the scale is min(1, 0.5, 0.75) = 0.5, giving 480x320. Smaller bitmaps come
        // back as the same object, not as a copy.
        float scale = Math.min(1f, Math.min(480f / bitmap.getWidth(), 480f / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /** Base64 of the picture file at imgPath (every caller passes a null bitmap); null on failure. */
    public static String imgToBase64(String imgPath, Bitmap bitmap) {
        try {
            return fileToBase64(imgPath);
        } catch (Exception e) {
            LogUtil.e("图片转base64异常" + e.toString());
            return null;
        }
    }

    /** Base64 of the file at path. */
    public static String fileToBase64(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // Reads the whole file into memory in 8 KB chunks before encoding, so the memory used
            // grows with the file size.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // NO_WRAP leaves out line breaks, so the text can go into a single request field as it
            // is.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is the false case.
            TravelsApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
