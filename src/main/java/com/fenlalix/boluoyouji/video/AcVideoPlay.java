package com.fenlalix.boluoyouji.video;

/**
 * 播放本地视频的页面（时空阁楼里的视频），同在线播放页面一样由 INTENT_NAME_VIDEO_PATH 传入文件路径
 */
public class AcVideoPlay extends AcVideoPlayNet {

}
