/*
 * Portrait variant of the platform picker page: it forces portrait orientation before the base
 * page builds its views, and hands the base class a portrait adapter for the cells.
 */
package com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.port;

import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fenlalix.boluoyouji.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Requested before super.onCreate so that the page is laid out in portrait from the start.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterPort(this, cells);
	}

}
