/*
 * Row view that inflates item_setview into itself and fills its title text and icon from
 * CustomTitleView attributes in layout XML. All three constructors go through initView, and
 * setTitle and setIcon can replace either value later. It intercepts every touch, so its title and
 * icon children never receive touch events.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalix.boluoyouji.R;

public class SetView extends RelativeLayout {
    private View view;
    private TextView settitle;
    private ImageView seticon;

    private String title_s;
    private Drawable icon_s;

    public SetView(Context context) {
        super(context);
        initView(context,null);
    }

    public SetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public SetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        // Passing this as the root attaches the layout to this view, so the returned view is this
        // view.
        view = LayoutInflater.from(context).inflate(R.layout.item_setview,this);
        settitle = (TextView)view.findViewById(R.id.set_title);
        seticon = (ImageView)view.findViewById(R.id.set_icon);

        // With null attrs, as from the one-argument constructor, no attribute is defined, so the
        // title and icon come out null and both views are cleared.
        TypedArray  typeArr = context.obtainStyledAttributes(attrs,R.styleable.CustomTitleView);
        // styleable index 1 holds the title, index 0 the icon
        title_s = typeArr.getString(1);
        icon_s = typeArr.getDrawable(0);
        // Recycling must follow both reads, because the array cannot be used after it is recycled.
        typeArr.recycle();

        setIcon(icon_s);
        setTitle(title_s);
    }

    public void setTitle(String title){
        settitle.setText(title);
    }
    public void setIcon(Drawable icon){
        seticon.setImageDrawable(icon);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's own touch and click handling instead
        // of its children.
        return true;
    }
}
