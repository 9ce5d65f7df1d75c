package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.port;

import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait cells: three to a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
        lineSize = 3;
    }
}
