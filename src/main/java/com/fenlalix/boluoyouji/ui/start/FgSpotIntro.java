/*
 * Shows a spot's introduction text from the "summary" argument in one TextView. newInstance stores
 * the text both in a field and in the arguments, and onCreateView prefers the arguments when they
 * exist, so a recreated fragment shows the same text.
 */
package com.fenlalix.boluoyouji.ui.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.ui.BaseFg;

/*
FgSpotIntro

景点介绍

 */
public class FgSpotIntro extends BaseFg {
  private TextView textViewIntro=null;
  /**
   * Per instance, taken from this fragment's own "summary" argument, including when recreated.
   */
  private String introText="";

  public static FgSpotIntro newInstance(Bundle args){
    FgSpotIntro fragment = new FgSpotIntro();
    // args must not be null; a missing "summary" key gives null, which setText shows as empty
    // text.
    fragment.introText = args.getString("summary");
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fg_spot_intro, container, false);
    textViewIntro = (TextView) view.findViewById(R.id.tv_intro);
    if (getArguments() != null) {
      introText = getArguments().getString("summary");
    }
    textViewIntro.setText(introText);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
