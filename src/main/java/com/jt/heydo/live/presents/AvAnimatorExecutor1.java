/*
 * Shows incoming gift messages in two on-screen slots, 0 the upper and 1 the lower, and queues any
 * beyond two in giftList. addGift either appends a gift and slides it into a free slot, or, for a
 * repeat of a listed gift with cnt above 1, updates its count and replays the count pop. Each pop
 * posts a delayed exit for its slot. The handler then plays that exit, removes the gift from the
 * list and brings the next queued gift into the freed slot 500 ms later. isReverse records whether
 * list indices 0 and 1 are shown in slots 1 and 0 rather than 0 and 1, and gift[] holds what each
 * slot shows.
 */
package com.jt.heydo.live.presents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.live.entity.MsgEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * All state lives in this one instance; handler messages reach it on the Looper of the thread that
 * first called getInstance.
 */
public class AvAnimatorExecutor1 {

    private static AvAnimatorExecutor1 executor;

    /**
     * Message codes for MyHandler. The slot index travels in Message.obj, so removeMessages(what,
     * slot) in executeComboAnimation can drop one slot's pending exit without touching the other
     * slot's.
     */
    private static final int MSG_START_EXITANIMATOR = 1;
    private static final int MSG_START_NSET_ENTERANIMATION = 2;

    /**
     * the interval between combo animation and exit animation, unit:millisecond
     */
    private static final int ANIMATION_COMBO_WAIT_INTERVAL = 3000;
    /**
     * the duration of enter/exit animation and the wait before the next enter, unit:millisecond
     */
    private static final int ANIMATION_EXIT_WAIT_INTERVAL = 500;


    /**
     * Set once initAnimator has built the animators; clear checks it because until then the
     * animator arrays hold only nulls.
     */
    private boolean isInit = false;
    /**
     * Each slot must contain the tv_gift_count, user_head, user_name, gift_name and img_gift_logo
     * views that initAnimator and executeEnterAnimation look up.
     */
    private ViewGroup[] container = new ViewGroup[2];
    //正在执行的礼物队列
    private List<MsgEntity> giftList = new LinkedList<>();

    /**
     * One animator of each kind per slot, built once and restarted for every gift shown in that
     * slot.
     */
    private ObjectAnimator[] enterAnimator = new ObjectAnimator[2];
    private AnimatorSet[] comboAnimator = new AnimatorSet[2];
    private AnimatorSet[] exitAnimator = new AnimatorSet[2];

    // 0代表上面，1代表下面
    private int[] numOfPlayingGift = new int[2];
    /**
     * Entity shown in each slot. executeComboAnimation reads its cnt, and the handler fills it
     * before posting a delayed enter.
     */
    private MsgEntity[] gift = new MsgEntity[2];
    /**
     * False: list index 0 is in slot 0 and index 1 in slot 1. True: index 0 is in slot 1 and index
     * 1 in slot 0.
     */
    private boolean isReverse;

    private long giftEndTime1;
    private long giftEndTime2;

    private MyHandler myHandler;

    private AvAnimatorExecutor1() {
    }

    /**
     * Builds the instance and its handler on first call. Handler's no-argument constructor binds
     * to the calling thread's Looper, so that first call must come from a thread that has one,
     * such as the main thread.
     */
    public static AvAnimatorExecutor1 getInstance() {
        if (executor == null) {

            executor = new AvAnimatorExecutor1();
            executor.myHandler = new MyHandler(executor);

        }
        return executor;
    }

    /**
     * Runs the two delayed steps: a slot's exit, and the enter that refills that slot afterwards.
     */
    private static class MyHandler extends Handler {
        AvAnimatorExecutor1 executor;

        MyHandler(AvAnimatorExecutor1 executor) {
            this.executor = executor;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_EXITANIMATOR:
                    // With the list empty there is no gift left to remove.
                    if (executor.giftList == null || executor.giftList.size() == 0)
                        return;
                    //hide combo animation container
                    int i = (int) msg.obj;
                    executor.executeExitAnimation(i);
                    LogUtil.e("biwei", "i is " + i + "reverse is" + executor.isReverse);
                    LogUtil.e("biwei", "list size is " + executor.giftList.size());
                    // The list index of the gift in slot i depends on isReverse. Example: list [A,
                    // B, C], not reversed, slot 0 exits, so index 0 (A) is removed and [B, C]
                    // remains, with B still in slot 1.
                    executor.giftList.remove(executor.isReverse ? 1 - i : i);

                    // Continuing the example, B is now index 0 but sits in slot 1, so isReverse
                    // turns true. When slot 1 exits, the gift left at index 0 is in slot 0, so the
                    // flag turns false. If slot 0 exits and empties the list, the flag is left as
                    // it is.
                    if (i == 0 && executor.giftList.size() > 0) {
                        executor.isReverse = true;
                    } else if (i == 1) {
                        executor.isReverse = false;
                    }
                    // start enter animation
                    if (executor.giftList.size() > 1) {
                        // Because of the flag update just above, both branches read list index 1:
                        // for [B, C] reversed, slot 0 gets C. With one gift or none left, nothing
                        // enters here and a later addGift fills the slot.
                        if (executor.isReverse)
                            executor.gift[i] = executor.giftList.get(1 - i);
                        else
                            executor.gift[i] = executor.giftList.get(i);
                        Message msg1 = executor.myHandler.obtainMessage(MSG_START_NSET_ENTERANIMATION);
                        msg1.obj = i;
                        // Waits out the 500 ms exit before refilling. gift[i] is set now and read
                        // when the message arrives.
                        executor.myHandler.sendMessageDelayed(msg1, ANIMATION_EXIT_WAIT_INTERVAL);
                    }
                    break;
                case MSG_START_NSET_ENTERANIMATION:
                    // If the list was emptied after this enter was posted, nothing enters.
                    if (executor.giftList == null || executor.giftList.size() == 0)
                        return;

                    int enter_index = (int) msg.obj;
                    executor.executeEnterAnimation(enter_index, executor.gift[enter_index]);
                    break;
            }
        }
    }

    /**
     * Must run before addGift: it stores both slots and builds every animator from them.
     */
    public void setViewGroup(ViewGroup v1, ViewGroup v2) {
        container[0] = v1;
        container[1] = v2;
        initAnimator();
    }

    private void initAnimator() {
        isInit = true;
        // Slides each slot in horizontally, from 165 dp to the left of its place, over 500 ms.
        enterAnimator[0] = ObjectAnimator.ofFloat(container[0], "translationX", -DeviceUtil.dp_to_px(HeydoApplication.instance, 165), 0);
        enterAnimator[0].setDuration(ANIMATION_EXIT_WAIT_INTERVAL);
        enterAnimator[1] = ObjectAnimator.ofFloat(container[1], "translationX", -DeviceUtil.dp_to_px(HeydoApplication.instance, 165), 0);
        enterAnimator[1].setDuration(ANIMATION_EXIT_WAIT_INTERVAL);

        // Count pop: tv_gift_count scales from 1.5 back to 1 on both axes; executeComboAnimation
        // sets its duration before each start.
        comboAnimator[0] = new AnimatorSet();
        comboAnimator[0].playTogether(
                ObjectAnimator.ofFloat(container[0].findViewById(R.id.tv_gift_count), "scaleX", 1.5f, 1f),
                ObjectAnimator.ofFloat(container[0].findViewById(R.id.tv_gift_count), "scaleY", 1.5f, 1f));
        comboAnimator[1] = new AnimatorSet();
        comboAnimator[1].playTogether(
                ObjectAnimator.ofFloat(container[1].findViewById(R.id.tv_gift_count), "scaleX", 1.5f, 1f),
                ObjectAnimator.ofFloat(container[1].findViewById(R.id.tv_gift_count), "scaleY", 1.5f, 1f));
        // Exit lifts the slot 90 px while fading it out over 500 ms. The end listener in
        // executeExitAnimation undoes both.
        exitAnimator[0] = new AnimatorSet();
        exitAnimator[0].playTogether(
                ObjectAnimator.ofFloat(container[0], "translationY", 0, -90),
                ObjectAnimator.ofFloat(container[0], "alpha", 1f, 0));
        exitAnimator[0].setDuration(ANIMATION_EXIT_WAIT_INTERVAL);
        exitAnimator[1] = new AnimatorSet();
        exitAnimator[1].playTogether(
                ObjectAnimator.ofFloat(container[1], "translationY", 0, -90),
                ObjectAnimator.ofFloat(container[1], "alpha", 1f, 0));
        exitAnimator[1].setDuration(ANIMATION_EXIT_WAIT_INTERVAL);
    }

    /**
     * A repeat matches on both timestamp and messageSenderIdKey, and only gifts with cnt above 1
     * are looked up, so a gift with cnt 1 or less is always a new entry. Only list indices 0 and 1
     * are on screen, so a match further back just stores the new count for when it enters.
     */
    public void addGift(MsgEntity giftEntity) {

        if (giftEntity.cnt > 1) {
            boolean isExists = false;
            for (int i = 0; i < giftList.size(); i++) {
                if (giftEntity.timestamp == giftList.get(i).timestamp && giftEntity.messageSenderIdKey.equals(giftList.get(i).messageSenderIdKey)) {
                    giftList.get(i).cnt = giftEntity.cnt;
                    if (i == 0 || i == 1) {
                        LogUtil.e("biwei", "reverse is " + isReverse);

                        if (isReverse) {
                            gift[1 - i] = giftEntity;
                            executeComboAnimation(1 - i, giftEntity.cnt);
                        } else {
                            gift[i] = giftEntity;
                            executeComboAnimation(i, giftEntity.cnt);
                        }
                    }
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                giftList.add(giftEntity);
                // The first gift takes slot 0. A second takes whichever slot is free: slot 1
                // normally, slot 0 when reversed, since the remaining gift then sits in slot 1. A
                // third or later gift waits in the list for the handler.
                if (giftList.size() == 1) {
                    // gift[0] is set after the call, which works because gift[i] is read only when
                    // the enter ends and starts the pop.
                    executeEnterAnimation(0, giftEntity);
                    gift[0] = giftEntity;
                }
                else if (giftList.size() == 2) {
                    executeEnterAnimation(isReverse ? 0 : 1, giftEntity);
                    if (isReverse) {
                        gift[0] = giftEntity;
                    } else {
                        gift[1] = giftEntity;
                    }

                }
            }
        } else {
            // Same placement as above, for a gift with cnt of 1 or less.
            giftList.add(giftEntity);

            if (giftList.size() == 1) {
                executeEnterAnimation(0, giftEntity);
                gift[0] = giftEntity;
            }
            else if (giftList.size() == 2) {
                executeEnterAnimation(isReverse ? 0 : 1, giftEntity);
                if (isReverse) {
                    gift[0] = giftEntity;
                } else {
                    gift[1] = giftEntity;
                }
            }
        }

    }

    /**
     * Fills slot i's views from the entity and slides it in. When the slide ends the pop starts,
     * and the pop posts the slot's delayed exit.
     */
    private void executeEnterAnimation(final int i, final MsgEntity giftEntity) {
        LogUtil.e("biwei", "ecuteAnimation enter: i is " + i + " entity is " + giftEntity.giftName);
        // Cancelling a running exit fires its end listener, which sets the slot GONE and resets
        // alpha and translationY. Doing it before setVisibility below keeps the slot visible.
        exitAnimator[i].cancel();
        ((SimpleDraweeView) container[i].findViewById(R.id.user_head)).setImageURI(Uri.parse(giftEntity.logo));
        ((TextView) container[i].findViewById(R.id.user_name)).setText(giftEntity.nickname);
        ((TextView) container[i].findViewById(R.id.gift_name)).setText(HeydoApplication.instance.getString(R.string.av_gift_container_gift_name, giftEntity.giftName));
        ((SimpleDraweeView) container[i].findViewById(R.id.img_gift_logo)).setImageURI(Uri.parse(giftEntity.giftLogo));
        ((TextView) container[i].findViewById(R.id.tv_gift_count)).setText("X" + String.valueOf(giftEntity.cnt));
        container[i].setVisibility(View.VISIBLE);
        enterAnimator[i].start();
        // Added after start, but the end callback comes on a later frame. The listener removes
        // itself so later enters on this slot don't also replay this pop.
        enterAnimator[i].addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                executeComboAnimation(i, giftEntity.cnt);
                enterAnimator[i].removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    //数量连击动画
    private void executeComboAnimation(int i, final int count) {
        // The text comes from gift[i], so callers set gift[i] first. The count parameter is used
        // only by the repeat listener below.
        final TextView textView = (TextView) container[i].findViewById(R.id.tv_gift_count);
        textView.setText("X" + gift[i].cnt);
        comboAnimator[i].getChildAnimations().get(0).removeAllListeners();
        // Dropping this slot's pending exit restarts the countdown, so each new count keeps the
        // slot on screen for another 3 s after its pop.
        myHandler.removeMessages(MSG_START_EXITANIMATOR, i);
        comboAnimator[i].cancel();
        comboAnimator[i].setDuration(500);
        comboAnimator[i].getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                textView.setText("X" + count);
                LogUtil.e("biwei", "animator repeated");
            }
        });
        // The slot index rides in obj, for the handler and for the removeMessages call above.
        Message msg = myHandler.obtainMessage(MSG_START_EXITANIMATOR);
        msg.obj = i;
        myHandler.sendMessageDelayed(msg, ANIMATION_COMBO_WAIT_INTERVAL);

        comboAnimator[i].start();
    }


    /**
     * Starts slot i's lift-and-fade. The listener hides the view and restores its alpha and
     * translationY so the next enter starts from its normal place.
     */
    private void executeExitAnimation(final int i) {
        // Drops the previous exit's listener so listeners don't pile up across exits.
        exitAnimator[i].removeAllListeners();
        exitAnimator[i].start();
        exitAnimator[i].addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container[i].setAlpha(1f);
                container[i].setVisibility(View.GONE);
                container[i].setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Animators exist only after setViewGroup. gift[] keeps its values; the next gift enters slot
     * 0 with the list read in order again.
     */
    public void clear() {
        if (isInit) {

            comboAnimator[0].cancel();
            comboAnimator[1].cancel();
            enterAnimator[0].cancel();
            enterAnimator[1].cancel();
            exitAnimator[0].cancel();
            exitAnimator[1].cancel();
            giftList.clear();
        }
        // Removed after the cancels: a cancelled enter's end listener posts an exit.
        myHandler.removeMessages(MSG_START_EXITANIMATOR);
        myHandler.removeMessages(MSG_START_NSET_ENTERANIMATION);
        isReverse = false;
    }
}
