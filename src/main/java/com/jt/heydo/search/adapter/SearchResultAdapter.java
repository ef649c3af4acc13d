/*
 * Shows user search results as list rows with avatar, level badge, nickname, description and a
 * follow/unfollow toggle. The constructor seeds followedUser with the uids to show as followed,
 * and setViewData reads that set on every bind to pick which button is visible. Tapping the toggle
 * only passes the uid to the IFollowAction callback and disables the toggle. The owner must then
 * change followedUser and call notifyDataSetChanged once the request returns, as SearchActivity
 * does, or the button never flips.
 */
package com.jt.heydo.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.utils.DeviceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.uitl.LevelUtil;

import java.util.HashSet;
import java.util.List;

/**
 * 账号搜索结果列表适配器
 */
public class SearchResultAdapter extends BaseAdapterNew<UserEntity> {
    IFollowAction followImpl;
    /**
     * Uids shown as followed; public because the hosting screen adds and removes uids after follow
     * requests succeed, and being a set makes repeated adds harmless.
     */
    public HashSet<String> followedUser = new HashSet<>();
    List<UserEntity> mListItems;

    /**
     * With isMyFollow every entry counts as followed regardless of its own flag; otherwise only
     * entries whose isFollowed() is true are seeded, so a list of three with one flagged yields a
     * set of one uid.
     */
    public SearchResultAdapter(Context context, List<UserEntity> listItems, IFollowAction followImpl, boolean isMyFollow) {
        super(context, listItems);
        this.followImpl = followImpl;
        this.mListItems = listItems;
        //如果是我的关注列表，则里面列表的数据全是已关注的数据
        if (isMyFollow) {
            for (int i = 0; i < listItems.size(); i++) {
                followedUser.add(listItems.get(i).get_uid());
            }
        } else {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).isFollowed()) {
                    followedUser.add(listItems.get(i).get_uid());
                }
            }
        }
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.fc_search_result_list_item;
    }

    @Override
    protected void setViewData(View convertView, final int position) {
        // The row view is recycled, so every visible property and listener is set again on each
        // bind; skipping one would leak the previous row's state.
        final UserEntity entity = getItem(position);

        View level_view = ViewHolder.get(convertView, R.id.level_view);
        LevelUtil.setLevelLayout(level_view, entity.getLevel_desc());

        SimpleDraweeView imageButtonUserLogo = ViewHolder.get(convertView, R.id.item_user_logo);
        imageButtonUserLogo.setImageURI(Uri.parse(entity.getLogo_big()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherActivity.gotoUserHomeActivity(getContext(), entity.get_uid());
            }
        });
        TextView textViewUserName = ViewHolder.get(convertView, R.id.item_user_name);
        textViewUserName.setText(entity.getNickname());
        TextView textViewUserDesc = ViewHolder.get(convertView, R.id.item_user_desc);
        textViewUserDesc.setText(entity.getDesc());


        final RelativeLayout followImageLayout = ViewHolder.get(convertView, R.id.item_user_follow_layout);

        //如果是当前用户则不显示关注按钮
        TextView unfollowButton = ViewHolder.get(convertView, R.id.item_unfollow_text);
        View followButton = ViewHolder.get(convertView, R.id.item_follow_btn);

        // A row for the logged-in user hides the whole follow area, so that user can never follow
        // or unfollow themselves from this list.
        if (HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid().equals(entity.get_uid())) {
            followImageLayout.setVisibility(View.GONE);
        } else {
            followImageLayout.setVisibility(View.VISIBLE);
            if (followedUser.contains(entity.get_uid())) {
                unfollowButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
            } else {
                unfollowButton.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
            }
        }

        // Setting the listener on each bind also makes the view clickable again, which is what
        // undoes the setClickable(false) below once the row is rebound after a follow request.
        followImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from followedUser at tap time, not from which button is
                // currently visible.
                if (followedUser.contains(entity.get_uid())) {
                    followImpl.removeFollow(entity.get_uid());
                } else {
                    followImpl.addFollow(entity.get_uid());
                }
                // Blocks repeat taps while a request is pending, so only one follow or unfollow
                // per row is sent before the list is rebound.
                followImageLayout.setClickable(false);
            }
        });

        //处理分割线
        View view = ViewHolder.get(convertView, R.id.divider);
        // The last row's divider spans the full width; every other row's divider is inset 10 dp on
        // each side, and both branches set both margins so a recycled view never keeps the other
        // case's values.
        if (position == getCount() - 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = DeviceUtil.dp_to_px(getContext(), 10);
            params.rightMargin = DeviceUtil.dp_to_px(getContext(), 10);
        }

    }


    /**
     * 关注和取消关注的接口
     */
    public interface IFollowAction {
        void addFollow(String uid);

        void removeFollow(String uid);
    }
}
