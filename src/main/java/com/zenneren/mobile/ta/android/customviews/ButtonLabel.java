package com.zenneren.mobile.ta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The word under or beside a button whose picture is only a placeholder shape. It names the
 * button given by android:labelFor (a view beside it in the same layout, so each row of a list
 * finds its own) and shows only while that button shows, so a button that the code hides or
 * shows takes its word with it.
 */
public class ButtonLabel extends AppCompatTextView implements ViewTreeObserver.OnPreDrawListener {

    private View button;

    public ButtonLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        if (button == null) {
            button = ((View) getParent()).findViewById(getLabelFor());
        }
        if (button == null || button.getVisibility() == getVisibility()) {
            return true;
        }
        setVisibility(button.getVisibility());
        return false;
    }
}
