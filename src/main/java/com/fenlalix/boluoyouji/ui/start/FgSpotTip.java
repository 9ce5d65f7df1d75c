/*
 * Shows a list of tip strings from the "tip" argument as stacked text boxes. The first string
 * fills the layout's tv_tip, and each later string gets a new TextView added to tip_layout with
 * the same layout params, grey background, dark text and 16sp size. The tip array is kept in a
 * static field shared by all instances, but each onCreateView reloads it from its own arguments
 * before use.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.BaseFg;

import java.util.ArrayList;
import java.util.List;

/*
FgSpotTip

美食/体验项目推荐

 */
public class FgSpotTip extends BaseFg {
  private TextView textViewTip = null;
  private LinearLayout tipLayout;
  private List<TextView> textViewGroup;
  /**
   * Static and shared across instances: each onCreateView reloads it from that fragment's own
   * arguments.
   */
  private static String[] tipText;  // 先初始化这个tiptext，然后再初始化FgSpotTip这个textViewTip

  public static FgSpotTip newInstance(Bundle args) {
    FgSpotTip fragment = new FgSpotTip();
    // Shared static value, replaced again in onCreateView, so only the arguments decide what a
    // view shows.
    tipText = args.getStringArray("tip");
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fg_spot_tip, container, false);
    // Arguments with a "tip" array are required here, since its length is read without a null
    // check.
    tipText = getArguments().getStringArray("tip");
    // Rebuilt for each view: every tip TextView in array order, with tv_tip first.
    textViewGroup = new ArrayList<TextView>();
    textViewTip = (TextView) view.findViewById(R.id.tv_tip);
    tipLayout = (LinearLayout) view.findViewById(R.id.tip_layout);
    // For three tips, tv_tip shows the first and two new views are appended; an empty array adds
    // nothing and leaves tv_tip with its layout text.
    for (int i = 0; i < tipText.length; i++) {
      if (i == 0) {
        textViewTip.setText(tipText[i]);
        textViewGroup.add(textViewTip);
      } else {
        TextView textView = new TextView(getContext());
        // Every added view is given the same LayoutParams object as tv_tip, so all boxes share its
        // size and margins.
        textView.setLayoutParams(textViewTip.getLayoutParams());   // 制造指定大小和边框
        textViewGroup.add(textView);
        tipLayout.addView(textView);  // 添加到父布局中
        textView.setText(tipText[i]);
        textView.setTextColor(Color.rgb(51, 51, 51));
        textView.setBackgroundResource(R.drawable.bg_spot_tip); // 灰背景
        textView.setTextSize(16); // 16sp
      }
    }
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
