/*
 * Full-area overlay that inflates a fixed layout and shows one of several states: a loading
 * spinner with text, a bare background, an image tip, up to two action buttons with labels, and
 * main and sub tip lines. It starts hidden. showLoading and showInfo make it visible and reapply
 * the current style through showStyle, so the other show and setter methods are meant to be
 * chained onto one of those two calls. The style field picks the spinner, the text colors and the
 * button backgrounds, and decides which spinner pb points to. Clicks on both buttons go through
 * one shared handler, which maps the clicked view id to an ActionType code for the registered
 * ActionListener.
 */
package net.renretix.infoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoView extends LinearLayout {

	// 控件样式
	public static final int Style_WhiteBg = 1;
	/**
	 * With any other value, showStyle changes nothing, so colors and spinner choice stay as they
	 * were before.
	 */
	public static final int Style_ColoredBg = 2;

	// 前景、背景颜色
	public static final int ColorTvTipMainDark = 0xCC000000;
	/**
	 * Colors are ARGB. Alpha 0xCC (about 80% opacity) is used for main tips and button labels, and
	 * 0x88 (about 53%) for sub tips. The Dark set is black for the white style, and the Light set
	 * is white for the colored style.
	 */
	public static final int ColorTvTipSubDark = 0x88000000;
	public static final int ColorBtTvDark = 0xCC000000;
	public static final int ColorTvTipMainLight = 0xCCFFFFFF;
	public static final int ColorTvTipSubLight = 0x88FFFFFF;
	public static final int ColorBtTvLight = 0xCCFFFFFF;

	// 图像、文本组件
	private LinearLayout lbtLeft, lbtRight, lcActionButton, lcDivider;
	private RelativeLayout rlcVisualTip;
	private ImageView ivImgTip, ivLbtLeft, ivLbtRight;
	private TextView tvLbtLeft, tvLbtRight, tvMain, tvSub;
	// 亮色、暗色转轮
	private ProgressBar pb, pbLight, pbDark;

	/**
	 * Read only by showStyle, so a change made through setStyle shows at the next showInfo or
	 * showLoading. The pb field stays null until that first call.
	 */
	private int style = Style_WhiteBg;

	public static final int ActionType_Left = 1;
	public static final int ActionType_Right = 2;
	/**
	 * Shares value 1 with ActionType_Left. The single-button layouts reuse the left button, so
	 * their clicks arrive as this same code.
	 */
	public static final int ActionType_Only = 1;

	public interface ActionListener {
		/**
		 * Called from the button click handler, so it runs on the UI thread, with ActionType_Left
		 * or ActionType_Right.
		 */
		void onActionButtonClick(int actionType);
	}

	private ActionListener actionListener;

	/**
	 * One handler serves both buttons and tells them apart by view id. Clicks on any other id, and
	 * clicks while no listener is set, are ignored.
	 */
	private OnClickListener onButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ifv_lbt_right) {
				if (InfoView.this.actionListener != null) {
					InfoView.this.actionListener.onActionButtonClick(ActionType_Right);
				}
			} else if (id == R.id.ifv_lbt_left) {
				if (InfoView.this.actionListener != null) {
					InfoView.this.actionListener.onActionButtonClick(ActionType_Left);
				}
			}
		}
	};

	/**
	 * Every constructor ends in init, so the child views exist before any public method runs.
	 */
	public InfoView(Context context) {
		super(context);
		init();
	}

	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public InfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The four-argument LinearLayout constructor exists only from API 21. The annotation only
	 * silences the lint check for it.
	 */
	@SuppressLint("NewApi")
	public InfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	private void init() {

		// Inflating with this as root attaches the layout's children directly to this view, and
		// that must happen before the findViewById lookups below.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_info_view, this);

		// 设置最外层的属性
		setClickable(true);// 需要添加此属性以阻挡点击事件
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);// 默认设置为隐藏

		// 获取文本组件
		rlcVisualTip = (RelativeLayout) findViewById(R.id.ifv_rlc_img_tip);
		ivImgTip = (ImageView) findViewById(R.id.ifv_iv_pic);
		pbLight = (ProgressBar) findViewById(R.id.ifv_loader);
		pbDark = (ProgressBar) findViewById(R.id.ifv_loader_inverse);

		lcActionButton = (LinearLayout) findViewById(R.id.ifv_lc_action_button);
		lbtLeft = (LinearLayout) findViewById(R.id.ifv_lbt_left);
		lbtRight = (LinearLayout) findViewById(R.id.ifv_lbt_right);

		ivLbtLeft = (ImageView) findViewById(R.id.ifv_iv_bt_left);
		ivLbtRight = (ImageView) findViewById(R.id.ifv_iv_bt_right);

		tvLbtLeft = (TextView) findViewById(R.id.ifv_tv_bt_left);
		tvLbtRight = (TextView) findViewById(R.id.ifv_tv_bt_right);

		tvMain = (TextView) findViewById(R.id.ifv_tv_main_tip);
		tvSub = (TextView) findViewById(R.id.ifv_tv_sub_tip);

		lcDivider = (LinearLayout) findViewById(R.id.ifv_lc_divider);

	}

	// **********************************************************************************************
	// public API start
	// **********************************************************************************************

	// public methods to show different stage of infoview

	/**
	 * 显示Loading状态及提示文本。
	 * 
	 * @param text
	 *            提示文本
	 * @return InfoView着实例
	 */
	public InfoView showLoading(String text) {

		setVisibility(VISIBLE);
		// showStyle must run before pb is used, because it points pb at the spinner that matches
		// the style and hides the other one.
		showStyle();

		rlcVisualTip.setVisibility(VISIBLE);
		pb.setVisibility(VISIBLE);
		ivImgTip.setVisibility(GONE);

		lcActionButton.setVisibility(GONE);
		tvMain.setVisibility(VISIBLE);
		tvSub.setVisibility(GONE);

		// Null or empty text falls back to the default string. For example, showLoading() passes
		// null and shows R.string.ifv_tip_loading.
		if (!TextUtils.isEmpty(text)) {
			tvMain.setText(text);
		} else {
			tvMain.setText(R.string.ifv_tip_loading);
		}

		return this;
	}

	public InfoView showLoading(int stringResId) {
		// getString throws Resources.NotFoundException for an unknown id.
		String str = getContext().getString(stringResId);
		return showLoading(str);
	}

	/**
	 * 显示Loading状态
	 * 
	 * @return InfoView着实例
	 */
	public InfoView showLoading() {
		return showLoading(null);
	}

	/**
	 * 最简化显示，仅显示背景颜色。背景颜色根据setStyle的设置而改变。
	 * 
	 * @return InfoView着实例
	 */
	public InfoView showInfo() {

		setVisibility(VISIBLE);
		showStyle();

		// Hides every content group and leaves only the view's background. Texts and images are
		// not cleared, so a later call that reveals a group shows whatever that group last held.
		rlcVisualTip.setVisibility(GONE);
		lcActionButton.setVisibility(GONE);
		tvMain.setVisibility(GONE);
		tvSub.setVisibility(GONE);

		return this;
	}

	/**
	 * 显示图文提示如Off Line等信息。
	 * 
	 * @param drawbleResId
	 *            图片的resid
	 * @return InfoView着实例
	 */
	public InfoView showImgTip(int drawbleResId) {

		// Does not change the view's own visibility or style, so chain it after showInfo or
		// showLoading. Both spinners are hidden so that the image takes their place in the same
		// container.
		rlcVisualTip.setVisibility(VISIBLE);

		pbLight.setVisibility(GONE);
		pbDark.setVisibility(GONE);
		ivImgTip.setVisibility(VISIBLE);
		ivImgTip.setImageResource(drawbleResId);

		return this;

	}

	/**
	 * 显示操作按钮
	 * 
	 * @param icResIdLeft
	 *            左侧按钮的图片ID
	 * @param btLabelLeft
	 *            左侧按钮的标签ID
	 * @param icResIdRight
	 *            右按钮的图片ID
	 * @param btLabelRight
	 *            按钮下方标签的resourceID
	 * @return InfoView着实例
	 */
	public InfoView showAction(int icResIdLeft, int btLabelLeft, int icResIdRight, int btLabelRight) {
		// Both label ids are resolved first and then passed to the String overload.
		String textLeft = getContext().getString(btLabelLeft);
		String textRight = getContext().getString(btLabelRight);
		return showAction(icResIdLeft, textLeft, icResIdRight, textRight);
	}

	/**
	 * 显示两个操作按钮
	 * 
	 * @param icResIdLeft
	 *            左按钮的图片资源ID
	 * @param btLabelLeft
	 *            左按钮下方标签
	 * @param icResIdRight
	 *            右按钮的图片资源ID
	 * @param btLabelRight
	 *            右按钮下方标签
	 * @return InfoView着实例
	 */
	public InfoView showAction(int icResIdLeft, String btLabelLeft, int icResIdRight, String btLabelRight) {

		// Shows both buttons and the divider, and registers the shared click handler on each
		// button. A left or right click then reaches the ActionListener as ActionType_Left or
		// ActionType_Right.
		lcActionButton.setVisibility(VISIBLE);

		lbtLeft.setVisibility(VISIBLE);
		ivLbtLeft.setImageResource(icResIdLeft);
		tvLbtLeft.setVisibility(VISIBLE);
		tvLbtLeft.setText(btLabelLeft);

		lcDivider.setVisibility(VISIBLE);

		lbtRight.setVisibility(VISIBLE);
		ivLbtRight.setImageResource(icResIdRight);
		tvLbtRight.setText(btLabelRight);

		lbtLeft.setOnClickListener(onButtonClick);// 左侧按钮的响应事件
		lbtRight.setOnClickListener(onButtonClick); // 右侧按钮的响应事件

		return this;
	}

	/**
	 * 显示一个操作按钮
	 * 
	 * @param iconResId
	 *            图片资源ID
	 * @param btLabel
	 *            按钮下方的标签
	 * @return InfoView着实例
	 */
	public InfoView showAction(int iconResId, String btLabel) {

		// Single-button form: the left button is reused, and the right button and divider are
		// hidden, so clicks report ActionType_Left.
		lcActionButton.setVisibility(VISIBLE);

		// 控件显示
		lbtLeft.setVisibility(VISIBLE);
		ivLbtLeft.setImageResource(iconResId);
		tvLbtLeft.setVisibility(VISIBLE);
		tvLbtLeft.setText(btLabel); // 设置按钮左下角的提示文字

		lcDivider.setVisibility(GONE);

		lbtRight.setVisibility(GONE);
		lbtLeft.setOnClickListener(onButtonClick);

		return this;
	}

	/**
	 * 显示一个操作按钮
	 * 
	 * @param iconResId
	 *            图片资源ID
	 * @param btLabelResId
	 *            按钮下方的标签resourceId
	 * @return InfoView着实例
	 */
	public InfoView showAction(int iconResId, int btLabelResId) {
		String btLabel = getContext().getString(btLabelResId);
		return showAction(iconResId, btLabel);
	}

	/**
	 * 显示一个按钮，无label
	 * 
	 * @param iconResId
	 *            按钮图片
	 * @return InfoView着实例
	 */
	public InfoView showAction(int iconResId) {

		// Same as the single-button form, but the label under the icon is hidden as well.
		lcActionButton.setVisibility(VISIBLE);

		// 控件显示
		lbtLeft.setVisibility(VISIBLE);
		ivLbtLeft.setImageResource(iconResId);
		tvLbtLeft.setVisibility(View.GONE);// 设置按钮左下角的提示文字设置不显示

		lcDivider.setVisibility(GONE);

		lbtRight.setVisibility(GONE);
		lbtLeft.setOnClickListener(onButtonClick);

		return this;
	}

	/**
	 * 显示主副提示
	 * 
	 * @param mainTipResId
	 *            主要提示信息
	 * @param subTipResId
	 *            次要提示信息
	 * @return InfoView着实例
	 */
	public InfoView showTip(int mainTipResId, int subTipResId) {
		String mainTip = getContext().getString(mainTipResId);
		String subTip = getContext().getString(subTipResId);
		return showTip(mainTip, subTip);
	}

	/**
	 * 显示主副提示
	 * 
	 * @param mainTip
	 *            主要提示信息
	 * @param subTip
	 *            次要提示信息
	 * @return InfoView着实例
	 */
	public InfoView showTip(String mainTip, String subTip) {

		// Both lines become visible even when a text is empty.
		tvMain.setVisibility(VISIBLE);
		tvSub.setVisibility(VISIBLE);
		tvMain.setText(mainTip);
		tvSub.setText(subTip);

		return this;
	}

	/**
	 * 设置主提示内容
	 * 
	 * @param mainTip
	 *            主要提示信息
	 * @return InfoView着实例
	 */
	public InfoView showMainTip(String mainTip) {
		// Shows only the main line and leaves the sub line's visibility as it was.
		tvMain.setVisibility(VISIBLE);
		tvMain.setText(mainTip);
		return this;
	}

	/**
	 * 设置主提示内容
	 * 
	 * @param mainTipResId
	 *            主要提示信息resourceId
	 * @return InfoView着实例
	 */
	public InfoView showMainTip(int mainTipResId) {
		String mainTip = getContext().getString(mainTipResId);
		return showMainTip(mainTip);
	}

	/**
	 * 设置次提示内容
	 * 
	 * @param subTip
	 *            次要提示信息
	 * @return InfoView着实例
	 */
	public InfoView showSubTip(String subTip) {
		// Shows only the sub line and leaves the main line's visibility as it was.
		tvSub.setVisibility(VISIBLE);
		tvSub.setText(subTip);
		return this;
	}

	/**
	 * 设置次提示内容
	 * 
	 * @param subTipResId
	 *            次要提示信息resourceId
	 * @return InfoView着实例
	 */
	public InfoView showSubTip(int subTipResId) {
		String subTip = getContext().getString(subTipResId);
		return showSubTip(subTip);
	}

	// Utils

	/**
	 * 设置按钮行为
	 * 
	 * @param actionListener
	 *            按钮行为监视，可监视 LEFT/RIGHT 按钮的点击事件.
	 * @return InfoView着实例
	 */
	public InfoView setActionListener(ActionListener actionListener) {
		// Replaces any earlier listener. Passing null stops click delivery, because the handler
		// checks for null.
		this.actionListener = actionListener;
		return this;
	}

	/**
	 * 设置背景暗框
	 * 
	 * @return InfoView着实例
	 */
	public InfoView setDimBg() {
		// 0x99FFFFFF is white at alpha 0x99, about 60% opacity.
		setBackgroundColor(0x99FFFFFF);
		return this;
	}

	/**
	 * 设置背景暗框
	 * 
	 * @param colorRgb
	 *            颜色值
	 * @return InfoView着实例
	 */
	public InfoView setDimBg(int colorRgb) {
		setBackgroundColor(colorRgb);
		return this;
	}

	/**
	 * 不必要的时候请调用此方法关遮罩，同时使用setActionListener清空回调
	 */
	public void dismiss() {
		// Only hides the view. The listener, texts and style stay set and come back with the next
		// showInfo or showLoading.
		setVisibility(GONE);
	}

	// customization

	/**
	 * 修改主提示的字体颜色
	 * 
	 * @param colorRgb
	 *            颜色值
	 * @return InfoView着实例
	 */
	public InfoView setMainTipColor(int colorRgb) {
		// showStyle resets this color on each showInfo or showLoading, so call this method after
		// those to keep a custom color.
		tvMain.setTextColor(colorRgb);
		return this;
	}

	/**
	 * 修改次提示的字体颜色
	 * 
	 * @param colorRgb
	 *            颜色值
	 * @return InfoView着实例
	 */
	public InfoView setSubTipColor(int colorRgb) {
		// The same reset by showStyle applies, so set this after showInfo or showLoading.
		tvSub.setTextColor(colorRgb);
		return this;
	}

	/**
	 * 设置显示风格
	 * 
	 * @param style
	 *            显示风格 Style_WhiteBg = 1 --白色背景暗色前景 Style_ColoredBg = 2
	 *            --彩色、深色背景浅色前景
	 * @return InfoView着实例
	 */
	public InfoView setStyle(int style) {
		// Only stored here. It takes effect at the next showInfo or showLoading, both of which
		// call showStyle.
		this.style = style;
		return this;
	}

	// **********************************************************************************************
	// public API end
	// **********************************************************************************************

	/** 为InfoView根据style进行样式的设置，需要在每次showInfo()时先调用本函数 */
	private void showStyle() {
		// Each branch points pb at its spinner and hides the other one, then sets button
		// backgrounds and text colors to contrast with the background. For example,
		// Style_ColoredBg uses pbDark with the Light colors. Making the chosen spinner visible is
		// left to the caller.
		if (style == Style_WhiteBg) {
			pb = pbLight;
			pbDark.setVisibility(GONE);

			lbtLeft.setBackgroundResource(R.drawable.ifv_sel_bg_trans_gray);
			lbtRight.setBackgroundResource(R.drawable.ifv_sel_bg_trans_gray);
			tvLbtLeft.setTextColor(ColorBtTvDark);
			tvLbtRight.setTextColor(ColorBtTvDark);
			tvMain.setTextColor(ColorTvTipMainDark);
			tvSub.setTextColor(ColorTvTipSubDark);
		} else if (style == Style_ColoredBg) {
			pb = pbDark;
			pbLight.setVisibility(GONE);

			lbtLeft.setBackgroundResource(R.drawable.ifv_sel_bg_trans_white);
			lbtRight.setBackgroundResource(R.drawable.ifv_sel_bg_trans_white);
			tvLbtLeft.setTextColor(ColorBtTvLight);
			tvLbtRight.setTextColor(ColorBtTvLight);
			tvMain.setTextColor(ColorTvTipMainLight);
			tvSub.setTextColor(ColorTvTipSubLight);
		}
	}
}
