/*
 * Simulates robot users in a channel on a Handler-driven schedule: robots move between a candidate
 * pool and two present lists, and each move or like is reported to a RobotView. startAutoOperation
 * starts self-reposting loops that redraw a random cap, add and remove channel-independent robots,
 * and send likes. incRobotWithTrueUser and decRobotWithTrueUser add three dependent robots or
 * remove one through one-shot delayed tasks. initRobotList must run before any of these, since it
 * creates the lists they all share. onDestory cancels every task and drops all references.
 */
package com.jt.heydo.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.presenters.viewinface.RobotView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RobotHelper extends Presenter{


    private Context mContext;
    private RobotView mRobotView;
    private List<UserEntity> candidateRobotList;
    private List<UserEntity> presentRobotListIndepedence;
    private List<UserEntity> presentRobotListDepedence;

    /**
     * One generator shared by all tasks for picking robots and delays.
     */
    Random random = new Random();
    /**
     * Stays 0 until generateMaxRobotCountTask first runs, which blocks independent entries; after
     * that it is 30 to 59.
     */
    private int maxIndependenceRobotCount;//与频道无关联的最大机器人个数
    private static final int MSG_WHAT_INCREASE_ROBOT = 1;
    private static final int MSG_WHAT_DECREASE_ROBOT = 2;
    private static final int MSG_WHAT_GENERATE_MAX_ROBOT_COUNT = 3;
    /**
     * Created with Handler's no-argument constructor, so it binds to the Looper of the thread
     * constructing RobotHelper, and every task below runs on that thread.
     */
    private MyRobotHandler myRobotHandler = new MyRobotHandler(this);

    public RobotHelper(Context context, RobotView robotView) {
        this.mContext = context;
        this.mRobotView = robotView;
    }


    public void initRobotList(LinkedList<UserEntity> robotList) {//第一时间请求的数据
        candidateRobotList = robotList;
        presentRobotListIndepedence = new LinkedList<>();
        presentRobotListDepedence = new LinkedList<>();
    }

    /**
     * Requires initRobotList to have run. The old list is emptied before being replaced, so a list
     * the caller passed to initRobotList is emptied too; the new list is kept by reference.
     */
    public void updateRobotList(LinkedList<UserEntity> robotList) {//在候选者没有的情况下，从服务器请求的数据进行补充
        this.candidateRobotList.clear();
        this.candidateRobotList = robotList;
    }

    public void enLargeRobotList(List moreRobotList) {//候选者不够的情况下从服务器获取的数据放入list
        this.candidateRobotList.addAll(moreRobotList);
    }


    /**
     * The cap task is posted with no delay, so the cap is set before any entry runs. The first
     * independent entry comes after 10 to 29 seconds, the first exit after 5 minutes and the first
     * like after 30 seconds; each task then reposts itself.
     */
    public void startAutoOperation(){
        myRobotHandler.post(generateMaxRobotCountTask);
        int enterStartDelay = random.nextInt(20) + 10;//第一个进来的延迟
        myRobotHandler.postDelayed(independentRobotIncreaseTask, enterStartDelay * 1000);
        myRobotHandler.postDelayed(independerntRobotDecreaseTask, 5 * 60 * 1000);
        myRobotHandler.postDelayed(robotPraiseTask,  3 * 10 * 1000);

    }


    /**
     * The same Runnable is posted three times, at 3, 7 and 10 seconds, so each run takes one more
     * random candidate, and a run that finds the pool empty does nothing.
     */
    public void incRobotWithTrueUser(){
        if(candidateRobotList == null || candidateRobotList.size() == 0) return;
        myRobotHandler.postDelayed(dependentRobotIncreaseTask,  3 * 1000);
        myRobotHandler.postDelayed(dependentRobotIncreaseTask,  7 * 1000);
        myRobotHandler.postDelayed(dependentRobotIncreaseTask, 10 * 1000);
    }

    /**
     * Schedules a single dependent exit after 3 seconds.
     */
    public void decRobotWithTrueUser(){
        myRobotHandler.postDelayed(dependerntRobotDecreaseTask,  3 * 1000);
    }

    public void clearTask(){
        // no-op
    }



    Runnable independentRobotIncreaseTask = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the repost at the end, so without a network connection
            // this loop stops until it is posted again.
            if(!NetWorkUtil.isConnect(mContext)) {
                return;
            }
            if(presentRobotListIndepedence.size() < maxIndependenceRobotCount){
                if(candidateRobotList.size() > 0 ) {
                    // Example: with 5 candidates and index 2, the third candidate moves to the
                    // present list and is removed from the pool, leaving 4.
                    int index = random.nextInt(candidateRobotList.size());
                    UserEntity robotSelected = candidateRobotList.get(index);
                    presentRobotListIndepedence.add(robotSelected);//进入频道列表
                    mRobotView.onRobotEnter(robotSelected);
                    candidateRobotList.remove(index);
                    if(candidateRobotList.size() == 0) {
                        mRobotView.getRobotFromServer();
                    }
                }
            }
            // nextInt(14) gives a gap of 0 to 13 seconds; once the cap is reached the loop keeps
            // polling without adding.
            myRobotHandler.postDelayed(this,  random.nextInt(14) * 1000);
        }
    };


    Runnable independerntRobotDecreaseTask = new Runnable() {
        @Override
        public void run() {
            if(!NetWorkUtil.isConnect(mContext)) return;
            if(presentRobotListIndepedence.size() > 20) {//要保持最少20个机器人在线
                int index = random.nextInt(presentRobotListIndepedence.size());
                UserEntity robotExitSelected = presentRobotListIndepedence.get(index);
                candidateRobotList.add(robotExitSelected);//机器人退出，加入备用机器人列表
                mRobotView.onRobotExit(robotExitSelected);
                presentRobotListIndepedence.remove(index);
            }
            // Gap of 0 to 15 seconds; as in the entry loop, a lost connection ends this loop.
            myRobotHandler.postDelayed(this,  random.nextInt(16) * 1000);
        }
    };


    Runnable generateMaxRobotCountTask = new Runnable() {
        @Override
        public void run() {
            // nextInt(30) + 30 yields 30 to 59, redrawn every 5 minutes, so the independent
            // population moves toward a new target.
            maxIndependenceRobotCount = random.nextInt(30) + 30;
            myRobotHandler.postDelayed(this, 5 * 60 * 1000);
            LogUtil.e("RobotHelper", "new max count is " + maxIndependenceRobotCount);
        }
    };


    /**
     * One-shot: it does not repost itself, and incRobotWithTrueUser posts it once per entry.
     */
    Runnable dependentRobotIncreaseTask = new Runnable() {
        @Override
        public void run() {
            if(!NetWorkUtil.isConnect(mContext)) {
                return;
            }
            if(candidateRobotList.size() > 0) {
                int index = random.nextInt(candidateRobotList.size());
                UserEntity robotSelected = candidateRobotList.get(index);
                presentRobotListDepedence.add(robotSelected);//进入频道列表
                mRobotView.onRobotEnter(robotSelected);
                candidateRobotList.remove(index);
                LogUtil.e("RobotHelper", "robot come2: " + System.currentTimeMillis() + "id is " + robotSelected.get_uid());
            }
        }

    };


    /**
     * One-shot exit; the chosen robot returns to the candidate pool.
     */
    Runnable dependerntRobotDecreaseTask = new Runnable() {
        @Override
        public void run() {
            if(!NetWorkUtil.isConnect(mContext)) return;
            if(presentRobotListDepedence.size() > 0) {
                int index = random.nextInt(presentRobotListDepedence.size());
                UserEntity robotExitSelected = presentRobotListDepedence.get(index);
                candidateRobotList.add(robotExitSelected);//机器人退出，加入备用机器人列表
                mRobotView.onRobotExit(robotExitSelected);
                presentRobotListDepedence.remove(index);
                LogUtil.e("RobotHelper", "robot go2: " + System.currentTimeMillis() + "id is " + robotExitSelected.get_uid());
            }
        }
    };



    Runnable robotPraiseTask = new Runnable() {
        @Override
        public void run() {
            if(!NetWorkUtil.isConnect(mContext)) return;
            if (presentRobotListIndepedence.size() > 0) {
                mRobotView.robotSendLike(presentRobotListIndepedence.get(random.nextInt(presentRobotListIndepedence.size())));//点赞行为
            }
            // Next like in 10 to 19 seconds; only independent robots send likes.
            myRobotHandler.postDelayed(this, (random.nextInt(10) + 10) * 1000);


        }
    };


    /**
     * Static and holding RobotHelper only through a WeakReference, so the handler itself keeps no
     * strong link to the helper.
     */
    private static class MyRobotHandler extends Handler {
        WeakReference<RobotHelper> robotHelper;

        MyRobotHandler(RobotHelper robotHelper) {
            this.robotHelper = new WeakReference<RobotHelper>(robotHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            RobotHelper robotHelper1 = robotHelper.get();
            switch (msg.what) {
                case MSG_WHAT_INCREASE_ROBOT:
                    break;
                case MSG_WHAT_DECREASE_ROBOT:

                    break;
                case MSG_WHAT_GENERATE_MAX_ROBOT_COUNT:
                    break;
            }
        }
    }


    /**
     * Callbacks are removed first so no task runs against the lists after they are nulled;
     * removeCallbacks drops every pending post of a Runnable, including all three dependent
     * entries. Clearing also empties whatever list object was handed to initRobotList or
     * updateRobotList.
     */
    @Override
    public void onDestory() {
        myRobotHandler.removeCallbacks(generateMaxRobotCountTask);
        myRobotHandler.removeCallbacks(independentRobotIncreaseTask);
        myRobotHandler.removeCallbacks(independerntRobotDecreaseTask);
        myRobotHandler.removeCallbacks(dependentRobotIncreaseTask);
        myRobotHandler.removeCallbacks(dependerntRobotDecreaseTask);
        myRobotHandler.removeCallbacks(robotPraiseTask);
        mRobotView = null;
        if(candidateRobotList != null) candidateRobotList.clear();
        if(presentRobotListIndepedence != null) presentRobotListIndepedence.clear();
        if(presentRobotListDepedence != null) presentRobotListDepedence.clear();
        candidateRobotList = null;
        presentRobotListDepedence = null;
        presentRobotListIndepedence = null;
        mContext = null;
    }
}
