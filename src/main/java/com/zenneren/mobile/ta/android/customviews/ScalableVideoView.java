package com.zenneren.mobile.ta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView for the camera screens' live video. A plain VideoView shrinks itself to the video's
 * aspect ratio; this one always takes the whole box its layout gives it (the same 4:3 box as the
 * camera image), so the video is scaled to fill it and lines up with the image it replaces.
 */
public class ScalableVideoView extends VideoView {

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
