/*
 * Plays one full-screen gift animation at a time in a single ImageView and queues the rest in
 * giftList. executeAnimation picks one of three ValueAnimators, car, plane or UFO, by gift id or
 * name, sizes the view and starts it. Each animator moves the view along a straight line through
 * LinearEvalutor; its own interpolator sets the pace, and its update listener shrinks and fades
 * the view near the end. All three share one end listener that, 1000 ms later, has the handler
 * drop the finished gift from the head of the list and play the next. setView has to run before
 * gifts arrive, because it rebuilds the animators around that view.
 */
package com.jt.heydo.live.presents;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.live.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

public class AvAnimatorExecutor2{

    private static AvAnimatorExecutor2 executor;

    /**
     * Posted 1 s after any of the three animations ends.
     */
    private static final int START_MSG_NEXT_ANIMATION = 1;

    /**
     * The head of the list is the gift now playing; later entries wait their turn.
     */
    private List<MsgEntity> giftList;
    private ImageView giftContainer;
    /**
     * Indexes 0, 1 and 2 hold the car, plane and UFO animators that executeAnimation starts.
     */
    List<Animator> animationList = new ArrayList<>(3);
    private AnimationDrawable animationDrawable;
    private Animator.AnimatorListener animatorListener;
    Handler handler;

    private AvAnimatorExecutor2() {
        initAnanimationList();
        // Bound to the Looper of the thread that first calls getInstance.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_MSG_NEXT_ANIMATION:
                        // With the list empty there is no finished gift to remove.
                        if (giftList == null || giftList.size() == 0)
                            return;
                        // Index 0 is the gift whose animation just ended; the new head, if any,
                        // plays next.
                        giftList.remove(0);
                        if (giftList.size() > 0) {
                            executeAnimation(giftList.get(0));
                        }
                        break;
                }
            }
        };
        giftList = new ArrayList<>();
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.e("biwei", "stop");
                // The 1000 ms delay is the pause between two gift animations.
                handler.sendEmptyMessageDelayed(START_MSG_NEXT_ANIMATION, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    public static AvAnimatorExecutor2 getInstance() {
        if (executor == null) {
            executor = new AvAnimatorExecutor2();
        }
        return executor;
    }

    /**
     * Rebuilds all three animators, so their update listeners move this view and each one carries
     * the shared end listener assigned in the constructor.
     */
    public void setView(ImageView giftView) {
        giftContainer = giftView;
        initAnanimationList();
    }

    public void addGift(MsgEntity entity) {
        if (animationList == null || animationList.isEmpty())
            return;
        giftList.add(entity);
        // Only the first gift starts at once; the others are reached through the handler.
        if (giftList.size() == 1) {
            executeAnimation(entity);
        }
    }


    private void initAnanimationList() {
        animationList = new ArrayList<>(3);
        // Positions are in pixels: dp values go through toPx, and the screen width is used as is.
        // Car: from 203 dp left of the screen and 103 dp down, to the right edge 307 dp down, in
        // 3000 ms.
        int screenWidth = DeviceUtil.getWidth(HeydoApplication.instance);
        ValueAnimator animatior1 = ValueAnimator.ofObject(new LinearEvalutor(),
                new PointF(-toPx(203), toPx(103)),
                new PointF(screenWidth, toPx(307)));
        animatior1.setInterpolator(new CarInterpolator());
        animatior1.addUpdateListener(new CarAnimUpdateListener(giftContainer));
        animatior1.setDuration(3000);
        animatior1.addListener(animatorListener);
        animationList.add(animatior1);
        // Plane: from the right edge 35 dp down, to 153 dp past the left edge and 271 dp down, in
        // 2640 ms.
        ValueAnimator animatior2 = ValueAnimator.ofObject(new LinearEvalutor(),
                new PointF(screenWidth, toPx(35)),
                new PointF(-toPx(153), toPx(271)));
        animatior2.setInterpolator(new PlaneInterpolator());
        animatior2.addUpdateListener(new PlaneAnimUpdateListener(giftContainer));
        animatior2.setDuration(2640);
        animatior2.addListener(animatorListener);
        animationList.add(animatior2);
        // UFO animation
        ValueAnimator animator3 = ValueAnimator.ofObject(new LinearEvalutor(),
                new PointF(screenWidth / 2 - toPx(80), toPx(276)),
                new PointF(screenWidth / 2 - toPx(80), -toPx(110)));
        // UFO: rises straight up at half the screen width minus 80 dp, half of its 160 dp width,
        // from 276 dp down to 110 dp above the top, in 2620 ms.
        animator3.setInterpolator(new UFOInterpolator());
        animator3.addUpdateListener(new UFOAnimUpdateListener(giftContainer));
        animator3.setDuration(2620);
        animator3.addListener(animatorListener);
        animationList.add(animator3);

    }

    /**
     * Resets scale and alpha, which the update listeners shrink and fade near each run's end, then
     * sizes the view and sets its drawable before starting. Matching uses giftId or giftName; an
     * entity that matches none of the three starts nothing.
     */
    public void executeAnimation(MsgEntity entity) {


        giftContainer.setScaleX(1f);
        giftContainer.setScaleY(1f);
        giftContainer.setAlpha(1f);
        if (entity.giftId.equals("47") || entity.giftName.equals("宾利")) {
            LogUtil.e("biwei", "宾利");
            ViewGroup.LayoutParams params = giftContainer.getLayoutParams();
            params.width = toPx(200);
            params.height = toPx(132);
            giftContainer.setLayoutParams(params);
            giftContainer.setImageResource(R.drawable.paoche);
            animationList.get(0).start();
        } else if (entity.giftId.equals("48") || entity.giftName.equals("大灰机")) {
            LogUtil.e("biwei", "大灰机");
            ViewGroup.LayoutParams params = giftContainer.getLayoutParams();
            params.width = toPx(160);
            params.height = toPx(110);
            giftContainer.setLayoutParams(params);
            giftContainer.setImageResource(R.drawable.feiji);
            animationList.get(1).start();
        } else if (entity.giftId.equals("49") || entity.giftName.equals("宇宙飞船")) {
            ViewGroup.LayoutParams params = giftContainer.getLayoutParams();
            params.width = toPx(160);
            params.height = toPx(110);
            giftContainer.setLayoutParams(params);
            giftContainer.setImageResource(R.drawable.feichuan);
            animationList.get(2).start();
        }
    }

    /**
     * Stops the current animation and drops every queued gift.
     */
    public void clear() {
        // A cancelled animation's end listener posts the next one, so the messages go after it.
        for (Animator animator : animationList) {
            animator.cancel();
        }
        handler.removeMessages(START_MSG_NEXT_ANIMATION);
        giftList.clear();
    }

    /**
     * getAnimatedFraction returns the interpolated fraction, so 0.625 lines up with the start of
     * PlaneInterpolator's last fast piece.
     */
    class PlaneAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public PlaneAnimUpdateListener(View target) {
            this.target = target;

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointf = (PointF) animation.getAnimatedValue();
            target.setX(pointf.x);
            target.setY(pointf.y);
            float fraction = animation.getAnimatedFraction();
            // From 0.625 to 1, scale falls from 1 to 0.3 and alpha from 1 to 0. At 0.8125,
            // halfway, scale is 0.65 and alpha 0.5.
            if (fraction > 0.625f) {
                target.setScaleX((1 - fraction) * 0.7f / 0.375f + 0.3f);
                target.setScaleY((1 - fraction) * 0.7f / 0.375f + 0.3f);
                target.setAlpha((1 - fraction) / 0.375f);
            }

        }
    }

    class UFOAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        View target;

        public UFOAnimUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointf = (PointF) animation.getAnimatedValue();
            target.setX(pointf.x);
            target.setY(pointf.y);
            float fraction = animation.getAnimatedFraction();
            // During UFOInterpolator's hold the fraction stays at exactly 0.522, so nothing
            // changes until the final rise. At 0.86, scale is 0.14 × 0.5 / 0.28 + 0.5 = 0.75 and
            // alpha 0.14 × 0.7 / 0.28 + 0.3 = 0.65; at 1 they reach 0.5 and 0.3.
            if (fraction > 0.522f) {
                target.setScaleX((1 - fraction) * 0.5f / 0.28f + 0.5f);
                target.setScaleY((1 - fraction) * 0.5f / 0.28f + 0.5f);
                target.setAlpha((1 - fraction) * 0.7f / 0.28f + 0.3f);
            }

        }
    }

    class CarAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        View target;

        public CarAnimUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointf = (PointF) animation.getAnimatedValue();
            target.setX(pointf.x);
            target.setY(pointf.y);
            float fraction = animation.getAnimatedFraction();
            // 0.72 is close to where CarInterpolator's last piece begins. From there scale falls
            // from 1 to 0.3 and alpha from 1 to 0; at 0.86, scale is 0.65 and alpha 0.5.
            if (fraction > 0.72f) {
                target.setScaleX((1 - fraction) * 0.7f / 0.28f + 0.3f);
                target.setScaleY((1 - fraction) * 0.7f / 0.28f + 0.3f);
                target.setAlpha((1 - fraction) / 0.28f);
            }
        }
    }

    class LinearEvalutor implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {// fraction为进度, startValue
            // 为起始点,endValue为终点
            PointF pointF = new PointF();
            // Straight-line blend on each axis; at fraction 0.5 the point is midway between start
            // and end.
            pointF.x = startValue.x + (endValue.x - startValue.x) * (fraction);
            pointF.y = startValue.y + (endValue.y - startValue.y) * fraction;
            return pointF;
        }

    }


    /**
     * Three linear pieces: fast to 0.266 by input 0.154 (about 0.4 s of 2640 ms), slow to about
     * 0.625 by input 0.846 (about 2.2 s), then fast again to the end.
     */
    class PlaneInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            if (input < 0.154) {
                return input * 300 * 2.66f / 462f;
            } else if (input < 0.846) {
                return 0.266f + (input - 0.154f) * 90 * 2.66f / 462f;
            } else {
                return 0.625f + (input - 0.846f) * 450 * 2.66f / 462f;
            }
        }
    }

    /**
     * 小轿车
     */
    class CarInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Same fast, slow, fast shape over 0.5 s, 2 s and 0.5 s. The third segment starts at
            // input 0.833 with 323/448, about 0.721, and ends at 1.
            if (input < 0.17) {
                // The first piece reaches about 0.348 at input 0.17, and the middle piece, offset
                // from 0.16, starts at about the same value, so the motion doesn't jump.
                return input * 306 * 3f / 448f;
            } else if (input < 0.833) {
                return 0.342f + (input - 0.16f) * 85 * 3f / 448f;
            } else {
                return (323 + (input - 0.833f) * 250 * 3) / 448f;
            }
        }
    }

    /**
     * UFO
     */
    class UFOInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Climbs to about 0.508 by input 0.23 (about 0.6 s) and holds at 0.522 until input
            // 0.81 (about 2.1 s), so the UFO hovers about 74 dp from the top. It then rises to
            // about 0.998 at input 1.
            if (input < 0.23) {
                return input * 341.9f * 2.62f / 406f;
            } else if (input < 0.81) {
                return 0.522f;
            } else {
                return 0.522f + (input - 0.81f) * 388 * 2.62f / 406f;
            }
        }
    }

    private int toPx(int dp) {
        return DeviceUtil.dp_to_px(HeydoApplication.instance, dp);
    }
}
