/*
 * Holds app-wide constants: directory name fragments, a local file URI prefix, the default share
 * picture name and seven default avatar addresses. It also holds a changeable list of music
 * addresses, shared through static accessors.
 */
package com.fenlalix.boluoyouji.common;

import com.fenlalix.boluoyouji.net.NetWorkCommon;

public class CommonData {
    /**
     * The sub-folder fragments below begin with a slash, like this one, so joining them needs no
     * separator.
     */
    public static final String APP_DIR = "/boluoyouji";

    public static final String APP_APK = "/apk";
    public static final String APP_MUSIC = "/music";
    public static final String APP_ROUTEBOOK = "/routebook";
    public static final String APP_DEFAULT_DATA = "/default";

    public static final String APP_LOCATION_FILE_HEAD = "file://";

    public static final String APP_DEFAULT_SHARE_PIC = "default_pic.png";

    public static final String DEFAULT_AVATAR_1 = "http://www.media-host.example/User/AppUserHeadImage/default/c1.png";
    public static final String DEFAULT_AVATAR_5 = "http://www.media-host.example/User/AppUserHeadImage/default/c2.png";
    public static final String DEFAULT_AVATAR_6 = "http://www.media-host.example/User/AppUserHeadImage/default/c3.png";
    public static final String DEFAULT_AVATAR_7 = "http://www.media-host.example/User/AppUserHeadImage/default/c4.png";
    public static final String DEFAULT_AVATAR_2 = "http://www.media-host.example/User/AppUserHeadImage/default/c5.png";
    public static final String DEFAULT_AVATAR_3 = "http://www.media-host.example/User/AppUserHeadImage/default/c6.png";
    public static final String DEFAULT_AVATAR_4 = "http://www.media-host.example/User/AppUserHeadImage/default/c7.png";

    /**
     * Built once, when the class loads, by putting the host that NetWorkCommon.getHost returns in
     * front of each track path.
     */
    private static String[] musicUrl = new String[]{
            NetWorkCommon.getHost("http://www.media-host.example/") + "music/EdCalle-Twilight.mp3",
            NetWorkCommon.getHost("http://www.media-host.example/") + "music/JesseCook-Cascada.mp3",
            NetWorkCommon.getHost("http://www.media-host.example/") + "music/OscarLopez-LovingYou.mp3"
    };


    /**
     * Returns the shared array itself, so every caller sees writes made into it.
     */
    public static String[] getMusicUrl() {
        return musicUrl;
    }

    public static void setMusicUrl(String[] musicUrl) {
        CommonData.musicUrl = musicUrl;
    }

}
