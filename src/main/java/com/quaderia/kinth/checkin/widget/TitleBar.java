/*
 * A title bar layout that makes its two image buttons itself, pinned to the left and right edges
 * and hidden until an image is set. Callers set an image to show a side, then attach a click
 * listener; the listener setters leave visibility alone.
 */
package com.quaderia.kinth.checkin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * 标题栏：左右各一个图片按钮，设置图片后才显示
 */
public class TitleBar extends RelativeLayout {

    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Both buttons are built in the constructor, so every setter below can use them without a null
     * check.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftButton = addButton(ALIGN_PARENT_LEFT);
        rightButton = addButton(ALIGN_PARENT_RIGHT);
    }

    /**
     * Makes one borderless button as tall as the bar and as wide as its image, aligned by the
     * given RelativeLayout rule.
     */
    private ImageButton addButton(int align) {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        // GONE rather than INVISIBLE, so an unset side takes no space in the layout.
        button.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(align);
        addView(button, params);
        return button;
    }

    /**
     * Setting an image also shows the button; nothing here hides it again.
     */
    public void setLeftImage(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightImage(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the resource overload, but for a drawable the caller already holds.
     */
    public void setRightImage(Drawable drawable) {
        rightButton.setImageDrawable(drawable);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
