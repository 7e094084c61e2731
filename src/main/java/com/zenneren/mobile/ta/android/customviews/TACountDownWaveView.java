/*
 * Draws a circular countdown: a filled disc, a ring whose arc fills clockwise from the top as time
 * passes, a remaining-time label, and four mirrored sine waves whose height follows a recorder's
 * loudness. The constructor reads XML attributes and builds a CountDownTimer but does not start
 * it; callers reach it through getDismissTimer. Each tick updates the arc angle, label and
 * amplitude, then calls invalidate, and onDraw renders from those fields and advances the wave
 * phase. setRecorder must be called before the timer runs, since every tick reads the recorder.
 * When the timer finishes, the recorder is stopped and released and the send button is clicked.
 */
package com.zenneren.mobile.ta.android.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.zenneren.mobile.ta.android.ExtAudioRecorder;
import com.zenneren.mobile.ta.android.MyApplication;
import com.zenneren.mobile.ta.android.R;
import com.zenneren.mobile.ta.android.json.config.ConfigTheme;
import com.zenneren.mobile.ta.android.setup.TAContext;

public class TACountDownWaveView extends View {
    Paint paint = new Paint();
    private Context context;


    private boolean showText;
    private String text;
    private boolean showImage;
    private String textColor;
    private int imageResId;
    private int textSize;
    private int radius;
    private int strokeWidth;
    private String strokeColor;

    private final int DEGREES_IN_CIRCLE = 360;
    /**
     * Sweep of the progress arc in degrees, from 0 to 360, measured clockwise from the top in
     * onDraw.
     */
    float degreesToDraw;

    private long time;
    private long interval;
    private CountDownTimer dismissTimer;

    private String strokeFillColor;
    private String fillColor;

    private boolean first;
    float viewWidth, waveScale, waveFrequency, drawWidth, offset;
    float lastY = 0f;

    ExtAudioRecorder recorder;

    public static final int REROUTE = 0;
    public static final int BROADCAST = 1;
    private ImageView sendButton;
    private boolean startRecording;
    /**
     * Wave amplitude in pixels, set on each tick from the recorder's peak amplitude divided by
     * 100.
     */
    private int decibal = 0;
    /**
     * Phase added to both wave sines; onDraw adds 0.25 after each frame, so successive frames
     * scroll the waves.
     */
    private double speedRate = 0;

    public TACountDownWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TACountDownView, 0, 0);
        Resources resources = getResources();
        showText = typedArray.getBoolean(R.styleable.TACountDownView_ciShowText, false);
        text = (typedArray.getString(R.styleable.TACountDownView_ciText) == null) ? "" : typedArray.getString(R.styleable.TACountDownView_ciText);
        textColor = (typedArray.getString(R.styleable.TACountDownView_ciTextColor) == null) ? "#FFFFFF" : typedArray.getString(R.styleable.TACountDownView_ciTextColor);
        showImage = typedArray.getBoolean(R.styleable.TACountDownView_ciShowImage, false);
        ConfigTheme configTheme = MyApplication.getInstance().configTheme;
        if (configTheme != null && configTheme.getFont() != null) {
            // Text size is the theme's body font size in dp when a theme with a font exists,
            // otherwise 20 dp, converted to pixels.
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configTheme.getFont().getBodyFontSize(), resources.getDisplayMetrics());
        } else {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
        }
        // Radius and stroke width are read as plain integers in dp and converted to pixels here,
        // with defaults of 100 and 10.
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, typedArray.getInteger(R.styleable.TACountDownView_ciRadius, 100), resources.getDisplayMetrics());
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, typedArray.getInteger(R.styleable.TACountDownView_ciStrokeWidth, 10), resources.getDisplayMetrics());
        // Colors are kept as strings and parsed with Color.parseColor on every onDraw, so each
        // must be in a format that method accepts.
        strokeColor =(typedArray.getString(R.styleable.TACountDownView_ciStrokeColor) != null) ? typedArray.getString(R.styleable.TACountDownView_ciStrokeColor) : "#FFFFFF" ;
        strokeFillColor = (typedArray.getString(R.styleable.TACountDownView_ciStrokeFillColor) == null) ? context.getResources().getString(R.color.primary_bg_darkened) : typedArray.getString(R.styleable.TACountDownView_ciStrokeFillColor);
        fillColor = (typedArray.getString(R.styleable.TACountDownView_ciFillColor) == null) ? context.getResources().getString(R.color.primary_bg) : typedArray.getString(R.styleable.TACountDownView_ciFillColor);

        time = typedArray.getInt(R.styleable.TACountDownView_ciTime, 10);
        interval = typedArray.getInt(R.styleable.TACountDownView_ciInterval, 5);
        degreesToDraw = 0;

        // The timer runs for time seconds and ticks every interval / 10 ms, at least 1 ms; with
        // the defaults that is 10 s, and 5 / 10 = 0 in long division, so ticks are requested every
        // 1 ms.
        setDismissTimer(new CountDownTimer(time * 1000, Math.max(1L, interval / 10)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Computed in long arithmetic before being stored as a float: with time 10 and
                // 7500 ms left, 360 - 360 * 7500 / 10000 = 360 - 270 = 90 degrees.
                degreesToDraw = DEGREES_IN_CIRCLE - DEGREES_IN_CIRCLE * millisUntilFinished / (time * 1000);
                // Whole seconds left, padded to two digits: 7500 ms gives 7, shown as "07 s" after
                // the localized prefix.
                text = TAContext.getAppContext().getString(R.string.TIME_REMAINING) + ": " + String.format("%02d", (millisUntilFinished / 1000)) + " s";
                decibal = recorder.getMaxAmplitude() / 100;
                // A peak below 100 would flatten the waves, so a fixed amplitude of 25 keeps them
                // visible during silence.
                if (decibal == 0) decibal = 25;
                invalidate();
            }

            @Override
            public void onFinish() {
                degreesToDraw = DEGREES_IN_CIRCLE;
                invalidate();
                degreesToDraw = 0;
                // Ends the recording by stopping and releasing the recorder and clearing the
                // recording flag, then fires the send button's click listener if a button is set.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
                cancel();
                startRecording = false;
                if (sendButton != null) {
                    sendButton.performClick();
                }

            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        RectF rectF = new RectF();
        // The circle's bounding box is inset by strokeWidth on both axes so the ring is not
        // clipped; its diameter is 2 * radius, matching the size from onMeasure.
        rectF.set(strokeWidth, strokeWidth, radius * 2 + strokeWidth, radius * 2 + strokeWidth);

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(fillColor));
        canvas.drawOval(rectF, paint);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor(strokeColor));
        canvas.drawOval(rectF, paint);

        paint.setColor(Color.parseColor(strokeFillColor));
        // Starts at -90 degrees, which is the top, and sweeps clockwise by degreesToDraw over the
        // ring just drawn.
        canvas.drawArc(rectF, -90, degreesToDraw, false, paint);

        ConfigTheme configTheme = MyApplication.getInstance().configTheme;

        // With a theme, the label uses the theme's primary background color and its font asset;
        // otherwise it uses textColor with the paint's current typeface.
        if (configTheme != null) {
            String primaryBackgroundColor = configTheme.getColor().getPrimaryBackgroundColor();
            String primaryFontFamily = configTheme.getFont().getPrimaryFontFamily();
            paint.setColor(Color.parseColor(primaryBackgroundColor));
            paint.setTypeface(Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "fonts/" + primaryFontFamily + ".ttf"));
        } else {
            paint.setColor(Color.parseColor(textColor));
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // The label is centered horizontally and placed three quarters of the way down the circle:
        // radius 100 and stroke 10 give x 110 and baseline y 160.
        canvas.drawText(text, radius + strokeWidth, (float) (radius * 1.5 + strokeWidth), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(getResources().getColor(android.R.color.white));

        Path myPath0 = new Path();
        Path myPath1 = new Path();
        Path myPath2 = new Path();
        Path myPath3 = new Path();
        first = true;
        if(true){
            viewWidth = getWidth();
            waveScale = (float)3.14;

            float frequency = 3;
            // The inner sine's period is 2π / waveFrequency = 2π * width / (3.14 * 3), about two
            // thirds of the view width, so roughly one and a half cycles fit across it.
            waveFrequency = waveScale*frequency/viewWidth;
            drawWidth = radius*2;
            // Waves are centered vertically on half the view height.
            offset = (float)getHeight()/2;
        }

        // One point per pixel across the circle's diameter, shifted right by strokeWidth so the
        // waves sit inside the ring.
        for(float x=0; x<drawWidth; x+=1){
            // wave amplitude follows the recorded loudness and shifts with speedRate on every frame
            lastY = (float)(decibal * Math.sin(waveScale * x / viewWidth + speedRate)
                    * Math.sin((time + x) * waveFrequency + speedRate) + offset);
            if(first){
                first = false;
                myPath0.moveTo(x+strokeWidth, lastY);
                // path0 is the main wave, path1 mirrors it about the center line, and path2 and
                // path3 are half-height copies, one of them mirrored; with lastY = offset + 40
                // they get offset - 40, offset - 20 and offset + 20.
                myPath1.moveTo(x+strokeWidth, offset + (offset - lastY));
                myPath2.moveTo(x+strokeWidth, offset + (offset - lastY)/2);
                myPath3.moveTo(x+strokeWidth, offset - (offset - lastY)/2);
            } else {
                myPath0.lineTo(x + strokeWidth, lastY);
                myPath1.lineTo(x+strokeWidth, offset + (offset - lastY));
                myPath2.lineTo(x+strokeWidth, offset + (offset - lastY)/2);
                myPath3.lineTo(x+strokeWidth, offset - (offset - lastY)/2);
            }
        }
        // The phase advances once per frame, so the wave speed depends on how often onTick
        // invalidates the view.
        speedRate += 0.25;
        // The main wave is drawn with an 8 px stroke, and the three echoes with 1 px.
        canvas.drawPath(myPath0,paint);
        paint.setStrokeWidth(1);
        canvas.drawPath(myPath1,paint);
        canvas.drawPath(myPath2,paint);
        canvas.drawPath(myPath3,paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure specs are ignored; the view always asks for a square of (radius + strokeWidth) *
        // 2, so radius 100 and stroke 10 give 220 px.
        setMeasuredDimension((radius + strokeWidth) * 2, (radius + strokeWidth) * 2);
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
        requestLayout();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
        requestLayout();
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
        requestLayout();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
        // requestLayout makes onMeasure run again, so the measured square follows the new radius.
        requestLayout();
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        invalidate();
        requestLayout();
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
        invalidate();
        requestLayout();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
        requestLayout();
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
        requestLayout();
    }

    public String getStrokeFillColor() {
        return strokeFillColor;
    }

    public void setStrokeFillColor(String strokeFillColor) {
        this.strokeFillColor = strokeFillColor;
        invalidate();
        requestLayout();
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
        invalidate();
        requestLayout();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        // The timer built in the constructor keeps the duration it was created with; a new time
        // only changes the arc fraction computed in onTick.
        this.time = time;
        invalidate();
        requestLayout();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        invalidate();
        requestLayout();
    }

    public float getDegreesToDraw() {
        return degreesToDraw;
    }

    public void setDegreesToDraw(float degreesToDraw) {
        this.degreesToDraw = degreesToDraw;
    }

    public CountDownTimer getDismissTimer() {
        return dismissTimer;
    }

    public void setDismissTimer(CountDownTimer dismissTimer) {
        this.dismissTimer = dismissTimer;
    }

    public ExtAudioRecorder getRecorder() {
        return recorder;
    }

    public void setRecorder(ExtAudioRecorder recorder) {
        // The recorder is read on every timer tick, and stopped and released when the timer
        // finishes.
        this.recorder = recorder;
    }

    public ImageView getSendButton() {
        return sendButton;
    }

    public void setSendButton(ImageView sendButton) {
        // Clicked from code when the countdown finishes.
        this.sendButton = sendButton;
    }

    public boolean isStartRecording() {
        return startRecording;
    }

    public void setStartRecording(boolean startRecording) {
        this.startRecording = startRecording;
    }
}
