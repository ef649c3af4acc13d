/*
 * Runs the main three-tab screen (home, live, my) and sends the user into live rooms. When the
 * activity is recreated from saved state it ends the whole process. Otherwise it shows an update
 * dialog when upgrade info arrives with a different version, then starts the gift list fetch, the
 * AV control and the login helper. changeTab intercepts the live and my tabs. Both need a login.
 * The live tab takes a downscaled screenshot and opens ReleaseLiveActivity, logging into IM first
 * when there is no AV context. enterRoom fills the static CurLiveInfo state from a LiveEntity and
 * opens AvActivity.
 */
package com.jt.heydo.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.PublicVariablePool;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseTabsActivity;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.update.UpdateHelper;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.model_new.AppInitialEntity;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.home.ui.HomeFragment;
import com.jt.heydo.live.gift.GiftService;
import com.jt.heydo.live.live.AvActivity;
import com.jt.heydo.live.live.ReleaseLiveActivity;
import com.jt.heydo.personal.login.HeydoLoginHelper;
import com.jt.heydo.personal.me.MyFragment2;
import com.jt.heydo.presenters.LoginHelper;
import com.jt.heydo.uitl.Utils;

public class FcMainActivity extends BaseTabsActivity {
    public static final String HOME = "HomeFragment";
    public static final String LIVE = "LiveFragment";
    public static final String MY = "MyFragment2";
    /**
     * Created in onCreate, used for the IM login in changeTab and released in onDestroy.
     */
    private LoginHelper mLoginHelper;
    private int mLoginErrorCode = 0;
    private AlertDialog dialog;
    /**
     * Shared QavsdkControl instance; its context is stopped when this activity is destroyed.
     */
    private QavsdkControl mQavsdkControl;
    private LiveEntity mChooseLiveEntity = null; // 点击房间item时的实体类，里面有该房间的详细数据
    private int roomNum;
    private String groupId;
    private LiveEntity mLiveEntity;

    /**
     * Static, so it outlives the activity instance; holds the time of the last back press in
     * milliseconds, and 0 means none yet.
     */
    private static long BACK_TIME = 0l;// 第一次点击的时间

    private final String TAG = FcMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState always stores 1 under this key, so any recreation from saved state
        // takes this branch and ends the process instead of rebuilding the screen.
        if (null != savedInstanceState && savedInstanceState.getInt("SavedInstance") > 0) {
            try {
                this.finishActivity(0);
            } catch (Exception e) {
            }
            try {
                // If killProcess does not end the process, System.exit is tried, and the method
                // returns without running the setup below.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } catch (Exception e) {
            }
            return;
        }else {
            AppInitialEntity.VersionInfo versionInfo = null;

            Intent intent = getIntent();

            if (intent != null) {
                versionInfo = (AppInitialEntity.VersionInfo) intent.getSerializableExtra("upgrade_info");
            }

            if (versionInfo != null) {
                String update = versionInfo.getUpgrade_type();
                if (!TextUtils.isEmpty(update)) {
                    // upgrade_type must be a decimal integer string, and 0 means no prompt.
                    int up = Integer.valueOf(update);
                    if (up != 0) {
                        // The dialog is shown only when the offered version differs from the
                        // installed version name.
                        if (!versionInfo.getVersion()
                                .equals(Utils.getLeVersionName(this))) {
                            UpdateHelper.showUpdateDialog(this, false, versionInfo);
                        }
                    }
                }
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jt.heydo.ACTION_ROOM_CREATE_COMPLETE");

        mQavsdkControl = QavsdkControl.getInstance();

        GiftService.getInstance().getGiftListFromServer(this);

        mLoginHelper = new LoginHelper(this);

        LogUtil.e("biwei", "width is "+ DeviceUtil.getWidth(this)+ " height is "+DeviceUtil.getHeight(this));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker read back by onCreate to detect recreation.
        outState.putInt("SavedInstance", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the login helper, stops the AV context and resets the app-init flag after the
        // base class is destroyed.
        mLoginHelper.onDestory();
        mQavsdkControl.stopContext();
        PublicVariablePool.isAppInit = false;
    }

    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void importantInit() {
    }

    @Override
    protected void addTabs() {
        // The tag strings passed here are the ones changeTab compares against; HOME is added
        // first, so it is position 0.
        addTab(R.drawable.fc_home_selector, R.string.fc_home, HomeFragment.class, null, HOME);
        addTab(R.drawable.fc_live_selector, R.string.fc_live, TestFragment.class, null, LIVE);
        addTab(R.drawable.fc_my_selector, R.string.fc_my, MyFragment2.class, null, MY);

    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores 10000; a second press at 11500 passes 12000 > 11500
        // and exits, while one at 12500 only toasts. Each press restarts the two-second window.
        if (BACK_TIME + 2000 > System.currentTimeMillis()){
            super.onBackPressed();
        }else {
            Toast.makeText(this, getString(R.string.fc_press_again_to_exit), Toast.LENGTH_SHORT).show();
        }
        BACK_TIME = System.currentTimeMillis();
    }

    @Override
    protected void changeTab(String tag) {
        if (LIVE.equals(tag)){
            // Keeps the current tab selected, so choosing the live tab never shows its fragment
            // and acts as a launcher instead.
            setCurrentTab(getTabPosition());
            if(!HeydoLoginHelper.getInstance().isLogin()){
                HeydoLoginHelper.getInstance().showLoginLayout(this);
            }else {
                // With no network it only shows a toast: no screenshot is taken and no activity
                // starts.
                if(!NetWorkUtil.isConnect(this)){
                    ToastUtil.shortShow(this,R.string.notify_no_network);
                    return;
                }
                if(HeydoApplication.instance.getMyselfUserInfo().getUser().getLevel_desc()!=null) {
                    Integer.valueOf(HeydoApplication.instance.getMyselfUserInfo().getUser().getLevel_desc()).intValue();
                }
                    View view = getWindow().getDecorView().findViewById(android.R.id.content);
                    view.setDrawingCacheEnabled(true);
                    // Captures the content view through its drawing cache.
                    Bitmap bitmap = view.getDrawingCache(true);
                    LogUtil.e("biwei", "bitmap's size is " + bitmap.getByteCount());
                    // Each side is divided by 10, so 1080x1920 becomes 108x192, one hundredth of
                    // the pixels.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10, false);
                    LogUtil.e("biwei", "bitmap's size is " + bitmap.getByteCount());
                    // With an AV context the tab is reselected and the drawing cache is turned
                    // off. Without one, IM login is started with the user's uid and signature.
                    // Either way ReleaseLiveActivity opens next.
                    if (QavsdkControl.getInstance().hasAVContext()) {
                        setCurrentTab(getTabPosition());
                        view.setDrawingCacheEnabled(false);
                    } else {
                        mLoginHelper.imLogin(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid(),
                                HeydoApplication.instance.getMyselfUserInfo().getSig());
                    }
                    // Bitmap is Parcelable, so the scaled screenshot travels as an intent extra.
                    startActivity(new Intent(this, ReleaseLiveActivity.class).putExtra("bitmap", bitmap));
            }
        }else if(MY.equals(tag)){
            // Without a login the my tab stays unselected and the login layout is shown instead.
            if(!HeydoLoginHelper.getInstance().isLogin()){
                setCurrentTab(getTabPosition());
                HeydoLoginHelper.getInstance().showLoginLayout(this);
            }else {
                super.changeTab(tag);
            }
        }
        else {
            // Any other tag, such as HOME, switches through the base class and then selects
            // position 0, the home tab.
            super.changeTab(tag);
            setCurrentTab(0);
        }
    }

    public void gotoHome() {
        // Goes through changeTab so the same routing rules apply.
        changeTab(HOME);
    }

    /**
     * 进入房间
     * @param liveEntity
     */
    public void enterRoom(LiveEntity liveEntity){
        // Without a login only the login layout is shown and nothing is stored.
        if(!HeydoLoginHelper.getInstance().isLogin()){
            HeydoLoginHelper.getInstance().showLoginLayout(this);
        }else {
            mChooseLiveEntity = liveEntity;
            if(liveEntity!=null) {
                // Entering one's own room is refused with a toast by comparing uid strings, though
                // mChooseLiveEntity has already been set.
                if (liveEntity.getUser().get_uid().equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid())) {
                    Toast.makeText(FcMainActivity.this,"你不能进入自己的房间",Toast.LENGTH_SHORT).show();
                } else {
                    // Marks the current user with status 0 before they join another user's room.
                    HeydoApplication.instance.getMyselfUserInfo().setIdStatus(0);
                    CurLiveInfo.setHostID(liveEntity.getUser().get_uid());
                    CurLiveInfo.setHostName(liveEntity.getUser().getNickname());
                    CurLiveInfo.setHostAvator(liveEntity.getUser().getLogo_big());
                    // The room id must be a numeric string; it is parsed here and again for
                    // roomNum.
                    CurLiveInfo.setRoomNum(Integer.valueOf(liveEntity.getRoom().getId()));
                    // Adds one to the reported member count to include the user who is entering.
                    CurLiveInfo.setMembers(liveEntity.getRoom().getMemberCount() + 1);
                    CurLiveInfo.setAdmires(liveEntity.getRoom().getLoveCount());
                    CurLiveInfo.setChatId(liveEntity.getRoom().getChatId());
                    CurLiveInfo.setLiveEntity(liveEntity);

                    roomNum = Integer.parseInt(liveEntity.getRoom().getId());
                    groupId = liveEntity.getRoom().getChatId();
                    mLiveEntity = liveEntity;
                    // No extras go on this intent; the room data set above is held in
                    // CurLiveInfo's static state.
                    startActivity(new Intent(FcMainActivity.this, AvActivity.class));
                }
            }
        }
    }
}
