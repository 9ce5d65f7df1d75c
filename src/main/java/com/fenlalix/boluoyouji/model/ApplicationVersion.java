package com.fenlalix.boluoyouji.model;

/**
 * 版本更新 (VersionUpdate)
 */
public class ApplicationVersion {
    private String versionId;
    private String versionAdress;

    public String getVersionId() {
        return versionId;
    }

    public String getVersionAdress() {
        return versionAdress;
    }
}
