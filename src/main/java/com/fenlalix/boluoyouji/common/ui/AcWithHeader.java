/*
 * Base screen with a standard header bar. Subclasses call setFrameView with a layout that holds
 * optional header views, and override the click hooks to react. Clicks on the header icons, and
 * any key press, start the upload service before normal handling. For loading states it lays a
 * spinner, created on first use, over the window content. It also sets up a WebView if the layout
 * has one.
 */
package com.fenlalix.boluoyouji.common.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.widget.AlwaysMarqueeTextView;
import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.Tools;

import net.renretix.infoview.InfoView;

public class AcWithHeader extends HttpAc {
	private ProgressBar progressbar;
	private FrameLayout relativeLayout;
	/**
	 * Value for setFrameView meaning that the icon is left unset.
	 */
	protected static final int Res_None = -1;

	protected WebView webView;
	/**
	 * 最左边的按钮，点击时执行返回，可通过 setLeftIcon() 设置图标
	 */
	protected ImageButton ibtHeaderLeft;
	/**
	 * 标题文字（可选）
	 */
	protected AlwaysMarqueeTextView tvHeaderTitle;
	/**
	 * 右边图标按钮（可选）
	 */
	protected ImageButton ibtHeaderRight;
	/**
	 * 右边文字按钮（可选）
	 */
	public Button btHeaderRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parameters are read before the views are built, and show runs last, once both are ready;
		// all three hooks are empty here.
		initParams();
		initView();
		show();
	}

	protected void initView() {

	}

	protected void initParams() {

	}

	protected void show() {

	}

	/**
	 * A subclass must call this, usually from initView, because it installs the layout. Every
	 * header view is looked up by id and may be missing, so each later use checks for null.
	 * Res_None, or an empty title or label, leaves that view as the layout defines it.
	 */
	protected void setFrameView(int layoutRes, int leftIconRes,
			int rightIconRes, String title, String label) {
		setContentView(layoutRes);
		ibtHeaderLeft = (ImageButton) findViewById(R.id.ibt_header_left);
		ibtHeaderRight = (ImageButton) findViewById(R.id.ibt_header_right);
		// activity_ac_mystudio_route_book, shared by AcMyStudioRouteBook and AcMyRouteBook, has AcMyRouteBook's ImageButton here.
		View right = findViewById(R.id.bt_header_right);
		btHeaderRight = right instanceof Button ? (Button) right : null;
		tvHeaderTitle = (AlwaysMarqueeTextView) findViewById(R.id.tv_header_title);
		mInfoView = (InfoView) findViewById(R.id.infoview);
		if (ibtHeaderLeft != null) {
			ibtHeaderLeft.setOnClickListener(onClickListener);
		}
		if (ibtHeaderRight != null) {
			ibtHeaderRight.setOnClickListener(onClickListener);
		}
		if (btHeaderRight != null) {
			btHeaderRight.setOnClickListener(onClickListener);
		}
		if (leftIconRes != Res_None) {
			setLeftIcon(leftIconRes);
		}
		if (rightIconRes != Res_None) {
			setRightIcon(rightIconRes);
		}
		if (!TextUtils.isEmpty(title)) {
			setWinTitle(title);
		}
		if (!TextUtils.isEmpty(label)) {
			setRightLabel(label);
		}

		//设置webview
		webView = (WebView) findViewById(R.id.web);
		// JavaScript and file access are on for the page itself, but pages loaded from file URLs
		// may not reach other files or other origins.
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
		}
	}

	public void setWinTitle(String string) {
		if (tvHeaderTitle != null) {
			tvHeaderTitle.setVisibility(View.VISIBLE);
			tvHeaderTitle.setText(string);
		}
	}

	public void setLeftIcon(int leftIcon) {
		if (ibtHeaderLeft != null) {
			ibtHeaderLeft.setVisibility(View.VISIBLE);
			ibtHeaderLeft.setImageResource(leftIcon);
		}
	}

	public void setRightIcon(int rightIcon) {
		if (ibtHeaderRight != null) {
			ibtHeaderRight.setVisibility(View.VISIBLE);
			ibtHeaderRight.setImageResource(rightIcon);
		}
	}

	public void setRightLabel(String label) {
		if (btHeaderRight != null) {
			btHeaderRight.setVisibility(View.VISIBLE);
			btHeaderRight.setText(label);
		}
	}

	/**
	 * Sends a header click, by view id, to the matching hook and ignores other ids, so subclasses
	 * can override it to handle more views.
	 */
	protected void clickProcess(int vId) {
		if (vId == R.id.ibt_header_left) {
			onHeaderLeftIbtClick();
		} else if (vId == R.id.ibt_header_right) {
			onHeaderRightIbtClick();
		} else if (vId == R.id.bt_header_right) {
			onHeaderRightBtClick();
		}
	}

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int vId = view.getId();
			if (vId == R.id.ibt_header_left) {
				// Only the two image buttons start the upload service; the right text button goes
				// straight to clickProcess.
				Tools.startUploadService(getApplicationContext());
				LogUtil.e(TAG + "点击左上角返回键开启上传service");
			} else if (vId == R.id.ibt_header_right) {
				Tools.startUploadService(getApplicationContext());
				LogUtil.e(TAG + "点击右上角返回键开启上传service");
			}

			clickProcess(vId);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only Back, before the default key handling.
		Tools.startUploadService(getApplicationContext());
		LogUtil.e(TAG + "点击返回键开启上传service");
		return super.onKeyDown(keyCode, event);
	}

	protected void onHeaderLeftIbtClick() {
		// The default left-button action is the same as the system back action.
		onBackPressed();
	}

	protected void onHeaderRightIbtClick() {

	}

	protected void onHeaderRightBtClick() {

	}

	public void showLoading() {
		showLoading(0,0);
	}

	/**
	 * The first call only creates the spinner, 150 by 150 pixels, centred with the given margins,
	 * and adds it over the window content, whose background it turns white. Later calls reuse it,
	 * change the margins only when they differ, and show it if it is hidden. For example, calling
	 * showLoading(0, 0) twice creates the spinner the first time; the second time it does nothing
	 * while the spinner is still showing.
	 */
	public void showLoading(int marginTop, int marginBottom) {
		if (progressbar != null) {
			if (!progressbar.isShown()) {
				FrameLayout.LayoutParams pblayoutParams = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
				if (pblayoutParams.topMargin != marginTop||pblayoutParams.bottomMargin != marginBottom) {
					pblayoutParams.topMargin = marginTop;
					pblayoutParams.bottomMargin = marginBottom;
					progressbar.setLayoutParams(pblayoutParams);
				}
				if (relativeLayout != null) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
				progressbar.setVisibility(View.VISIBLE);
			}
		} else {
			progressbar = new ProgressBar(AcWithHeader.this);

			FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(
					150, 150);
			lparam.topMargin = marginTop;
			lparam.bottomMargin=marginBottom;
			lparam.gravity = Gravity.CENTER;
			// android.R.id.content is the FrameLayout that holds the activity's layout, so the
			// spinner draws on top of it.
			FrameLayout layout=(FrameLayout) this.getWindow().findViewById(android.R.id.content);
			layout.setBackgroundColor(Color.parseColor("#ffffff"));
			layout.addView(progressbar, lparam);
		}
	}

	/**
	 * Hides the spinner and its dimmed backing, if they exist; does nothing before the first
	 * showLoading call.
	 */
	public void hideLoading() {
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
			if (relativeLayout != null) {
				relativeLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Works like showLoading(int, int), except that on first use it wraps the spinner in a
	 * full-screen frame with a translucent dark background, so the content behind is dimmed rather
	 * than turned white.
	 */
	public void showLoading(int marginTop, int marginBottom, int temp) {
		if (progressbar != null) {
			if (!progressbar.isShown()) {
				FrameLayout.LayoutParams pblayoutParams = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
				if (pblayoutParams.topMargin != marginTop||pblayoutParams.bottomMargin != marginBottom) {
					pblayoutParams.topMargin = marginTop;
					pblayoutParams.bottomMargin = marginBottom;
					progressbar.setLayoutParams(pblayoutParams);
				}
				if (relativeLayout != null) {
					relativeLayout.setVisibility(View.VISIBLE);
				}
				progressbar.setVisibility(View.VISIBLE);
			}
		} else {
			progressbar = new ProgressBar(AcWithHeader.this);
			relativeLayout=new FrameLayout(AcWithHeader.this);
			// 設定RelativeLayout要佔的空間
			FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams pblayoutParams = new FrameLayout.LayoutParams(
					150, 150);
			pblayoutParams.topMargin = marginTop;
			pblayoutParams.bottomMargin=marginBottom;
			pblayoutParams.gravity = Gravity.CENTER;
			relativeLayout.setBackgroundColor(Color.parseColor("#4c000000"));
			relativeLayout.addView(progressbar, pblayoutParams);
			FrameLayout layout=(FrameLayout) this.getWindow().findViewById(android.R.id.content);
			layout.addView(relativeLayout,lparam);
		}
	}

}
