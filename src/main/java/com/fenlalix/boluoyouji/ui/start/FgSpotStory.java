/*
 * Shows a spot's story text from the "story" argument in one TextView. newInstance also copies the
 * text into a static field that every instance shares. onCreateView falls back to that static
 * value only when the fragment has no arguments.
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
FgSpotStory

历史故事

 */
public class FgSpotStory extends BaseFg {
  private TextView textViewStory=null;
  /**
   * Static and shared: holds the story text from the last newInstance call; each instance shows the
   * text from its own arguments.
   */
  private static String storyText="";

  public static FgSpotStory newInstance(Bundle args){
    FgSpotStory fragment = new FgSpotStory();
    // Overwrites the shared static value for every instance; args must not be null.
    storyText = args.getString("story");
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fg_spot_story, container, false);
    textViewStory = (TextView) view.findViewById(R.id.tv_story);
    Bundle args = getArguments();
    // With arguments, a missing "story" key shows empty text; without them, the text from the most
    // recent newInstance call of any instance is shown.
    textViewStory.setText(args != null ? args.getString("story", "") : storyText);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
