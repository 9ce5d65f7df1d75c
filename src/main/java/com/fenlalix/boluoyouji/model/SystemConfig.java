/*
 * Carries eight settings as Strings, each "" until its setter runs: a music address, a version, an
 * Android address, two collection distances, a GPS return interval and time, and an iOS update
 * value. Nothing here validates or converts them, so a caller that needs a number must parse it
 * and handle the empty default; Double.parseDouble("") throws NumberFormatException. A setter
 * given null stores it, and the getter then returns null.
 */
package com.fenlalix.boluoyouji.model;

/**
 * description: 系统配置文件（下载地址，音频下载地址，版本,坐标采集距离，采集时间等）
 */
public class SystemConfig {
    private String musicAdress = "";
    private String blVersion = "";
    private String blAndroidAdress = "";
    private String collectionDistance = "";
    /**
     * collectionDistanceForSelf is a separate value from collectionDistance; nothing links the
     * two, so each must be set on its own.
     */
    private String collectionDistanceForSelf = "";
    private String gpsReturnInterval = "";
    private String gpsReturnTime = "";
    private String blIOSUpdate = "";

    public void setMusicAdress(String musicAdress) {
        this.musicAdress = musicAdress;
    }

    public void setBlVersion(String blVersion) {
        this.blVersion = blVersion;
    }

    public void setBlAndroidAdress(String blAndroidAdress) {
        this.blAndroidAdress = blAndroidAdress;
    }

    public void setCollectionDistance(String collectionDistance) {
        this.collectionDistance = collectionDistance;
    }

    public void setCollectionDistanceForSelf(String collectionDistanceForSelf) {
        this.collectionDistanceForSelf = collectionDistanceForSelf;
    }

    public void setGpsReturnInterval(String gpsReturnInterval) {
        this.gpsReturnInterval = gpsReturnInterval;
    }

    public void setGpsReturnTime(String gpsReturnTime) {
        this.gpsReturnTime = gpsReturnTime;
    }

    public void setBlIOSUpdate(String blIOSUpdate) {
        this.blIOSUpdate = blIOSUpdate;
    }

    public String getMusicAdress() {
        return musicAdress;
    }

    public String getBlVersion() {
        return blVersion;
    }

    public String getBlAndroidAdress() {
        return blAndroidAdress;
    }

    public String getCollectionDistance() {
        return collectionDistance;
    }

    public String getCollectionDistanceForSelf() {
        return collectionDistanceForSelf;
    }

    public String getGpsReturnInterval() {
        return gpsReturnInterval;
    }

    public String getGpsReturnTime() {
        return gpsReturnTime;
    }

    public String getBlIOSUpdate() {
        return blIOSUpdate;
    }
}
