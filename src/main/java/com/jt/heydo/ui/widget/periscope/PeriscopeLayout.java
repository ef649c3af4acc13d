package com.jt.heydo.ui.widget.periscope;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jt.heydo.R;

import java.util.Random;

/**
 * Floating hearts: each addHeart starts a heart of one of eight colours at the praise button and
 * floats it up along a Bézier curve (BezierEvaluator) until it fades out and is removed.
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] HEARTS = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3,
            R.drawable.heart4, R.drawable.heart5, R.drawable.heart6, R.drawable.heart7};

    private final Random random = new Random();
    private int startLeft;
    private int travelTop;
    private int bandTop;
    private int bandBottom;

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * left: the hearts' start from the right edge; top: how high they float; rlt..rlb: the band
     * where they start (the praise button's top and bottom).
     */
    public void setHeartPosition(int left, int top, int rlt, int rlb) {
        startLeft = left;
        travelTop = top;
        bandTop = rlt;
        bandBottom = rlb;
    }

    public void addHeart(int index) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[Math.abs(index) % HEARTS.length]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(heart, params);

        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        PointF start = new PointF(width - startLeft, (bandTop + bandBottom) / 2f);
        PointF end = new PointF(width - startLeft - random.nextInt(Math.max(1, width / 3)), travelTop);
        PointF p1 = new PointF(width - random.nextInt(Math.max(1, width / 2)), start.y * 2 / 3);
        PointF p2 = new PointF(width - random.nextInt(Math.max(1, width / 2)), start.y / 3);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), start, end);
        animator.setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }
}
