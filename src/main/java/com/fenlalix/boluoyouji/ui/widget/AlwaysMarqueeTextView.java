/*
 * Keeps a marquee scrolling without input focus by reporting the view as always focused, since
 * TextView runs its marquee only for a focused or selected view.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动的跑马灯TextView：不需获得焦点，marquee 也一直运行
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any other code that asks this view isFocused also gets true.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
