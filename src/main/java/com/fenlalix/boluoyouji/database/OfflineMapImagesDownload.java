/*
 * Exports every tile row of an offline map database to PNG files in routebook/<journey>, first
 * clearing that folder of its direct children.
 */
package com.fenlalix.boluoyouji.database;

import android.content.Context;
import android.util.Log;

import com.fenlalix.boluoyouji.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 下载离线地图的图片
 */
public class OfflineMapImagesDownload {

    private Context context;
    private OfflineDatabaseHelper helper;
    /**
     * A file name under routebook, passed on to OfflineDatabaseHelper, which opens that file.
     */
    private String databaseName;

    public OfflineMapImagesDownload(Context context, String databaseName){
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Runs in this order: open the helper, load all tiles into memory, clear and recreate the
     * folder, call Tools.setNoMedia on it, then write one file per tile.
     */
    public void downloadToLocation(String UserJourney){

        helper = new OfflineDatabaseHelper(context, databaseName);
        try {
            List<OfflineMap> offlineMaps = helper.getOfflineMapDao().queryForAll();
            int sum=offlineMaps.size();

            File dir = new File(Tools.getAppDir() + "/routebook" + "/" + UserJourney);

            deleteOldFile(dir);

            // Recreates the folder because deleteOldFile may have just deleted it.
            dir.mkdirs();

            Tools.setNoMedia(Tools.getAppDir() + "/routebook" + "/" + UserJourney);

            for (int i=0;i<sum;i++){
                // The name is zoom_column_row.png; for example, zoom 12, column 3421, row 1560
                // gives 12_3421_1560.png.
                File file = new File(Tools.getAppDir() + "/routebook" + "/" + UserJourney, offlineMaps.get(i).getZoom_level()+"_"+offlineMaps.get(i).getTile_column()+"_"+offlineMaps.get(i).getTile_row() + ".png");
                // Rows that repeat the same zoom, column and row keep only the first one written,
                // since later ones find the file already there.
                if (!file.exists()){
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(offlineMaps.get(i).getTile_data());
                    fos.flush();
                    fos.close();
                    Log.e("保存离线地图图片",file.getAbsolutePath()+"成功");
                }
            }
            Log.e("save offline map pic","ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder if it is missing. Otherwise it deletes each direct child and then the
     * folder. File.delete fails on a non-empty subfolder, so nested content and the folder itself
     * can survive.
     */
    private void deleteOldFile(File dir) {
        if(!dir.exists()) {
            dir.mkdir();
            return ;
        }
        if(dir.isDirectory()){
            File[] childfiles = dir.listFiles();
            if(childfiles==null || childfiles.length == 0){
                dir.delete();
                return ;
            }
            for (File childfile : childfiles) {
                childfile.delete();
            }
            dir.delete();
        }
    }

}
