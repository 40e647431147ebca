package com.xb.viewlib.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Loading animation drawn with dots. Indicator id 22 draws a ring of eight dots fading one after
 * another; any other id draws three dots pulsing in a row. It keeps redrawing while it is drawn.
 */
public class AVLoadingIndicatorView extends View {

    public static final int BALL_SPIN_FADE_LOADER = 22;

    private static final int DEFAULT_SIZE_DP = 30;
    private static final int SPIN_DOTS = 8;
    private static final int PULSE_DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = Color.WHITE;
    private int indicatorId;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 30 dp in pixels, for example 90 px at density 3. resolveSize lets an exact spec replace
        // it and an at-most spec cap it.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        long time = AnimationUtils.currentAnimationTimeMillis();
        if (indicatorId == BALL_SPIN_FADE_LOADER) {
            // The brightest dot moves one place every 125 ms; the ones behind it shrink and fade.
            float radius = Math.min(w, h) / 2;
            float dot = radius / 5;
            // Phase runs from 0 to 8 over each second, so it passes one dot index every 125 ms.
            float phase = (time % 1000) / 1000f * SPIN_DOTS;
            for (int i = 0; i < SPIN_DOTS; i++) {
                // The double modulo keeps age in [0, 1) when phase is behind i. For example, phase
                // 2.5 and i = 3 give 7.5 / 8 = 0.94, a dot far behind the bright one.
                float age = (((phase - i) % SPIN_DOTS) + SPIN_DOTS) % SPIN_DOTS / SPIN_DOTS;
                double angle = 2 * Math.PI * i / SPIN_DOTS;
                // Centres sit radius - dot from the middle so that a full-size dot stays inside
                // the square.
                drawDot(canvas, cx + (float) ((radius - dot) * Math.cos(angle)),
                        cy + (float) ((radius - dot) * Math.sin(angle)), dot * (1 - 0.6f * age), 1 - 0.7f * age);
            }
        } else {
            // Each dot shrinks and grows back over 750 ms, 120 ms after the one on its left.
            float dot = Math.min(w / 7, h / 2);
            for (int i = 0; i < PULSE_DOTS; i++) {
                float progress = ((time + i * 120) % 750) / 750f;
                // Scale is 1 at progress 0 and 1, and 0.3 at progress 0.5.
                float scale = 0.3f + 0.7f * Math.abs(1 - 2 * progress);
                drawDot(canvas, cx + (i - 1) * dot * 2.5f, cy, dot * scale, 1);
            }
        }
        // Asks for the next frame, so the animation lasts only as long as the view keeps being
        // drawn.
        postInvalidateOnAnimation();
    }

    private void drawDot(Canvas canvas, float x, float y, float radius, float alpha) {
        paint.setColor(indicatorColor);
        // The fade multiplies the colour's own alpha. This must follow setColor, which sets alpha
        // too.
        paint.setAlpha((int) (Color.alpha(indicatorColor) * alpha));
        canvas.drawCircle(x, y, radius, paint);
    }
}
