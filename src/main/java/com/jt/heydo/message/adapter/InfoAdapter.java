/*
 * Binds each follow notification to a row of info_list_item, showing the follower's avatar,
 * nickname, level badge, a follow toggle and when the follow happened. Tapping the toggle asks
 * FollowService to flip the follow state for that user. On success the new state is stored in the
 * entity and the list redraws; on failure the row stays as it was. Tapping anywhere else on the
 * row opens a one-to-one chat with that user.
 */
package com.jt.heydo.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.DateHelper;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.message.entity.InfoEntity;
import com.jt.heydo.service.FollowService;
import com.jt.heydo.uitl.LevelUtil;

import java.util.List;

/**
 * 通知列表adapter
 */
public class InfoAdapter  extends BaseAdapterNew<InfoEntity> {


    public InfoAdapter(Context context, List<InfoEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.info_list_item;
    }

    @Override
    protected void setViewData(View convertView, final int position) {
        final InfoEntity entity = getItem(position);
        SimpleDraweeView img_head = ViewHolder.get(convertView, R.id.img_head);
        // The avatar is loaded only when a large logo URL is present.
        if (entity.getUser().getLogo_big() != null) {
            img_head.setImageURI(Uri.parse(entity.getUser().getLogo_big()));
        }
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(entity.getUser().getNickname());
        String level = entity.getUser().getLevel_desc();
        final View level_view = ViewHolder.get(convertView, R.id.level_view);
        LevelUtil.setLevelLayout(level_view, level);
        final TextView item_user_follow = ViewHolder.get(convertView, R.id.item_unfollow_text);
        // Row views are reused, so both the text and the selected state are set in each branch;
        // the selected state drives the button's look.
        if (entity.is_followed()) {
            item_user_follow.setText(R.string.has_attention);
            item_user_follow.setSelected(true);
        } else {
            item_user_follow.setText(R.string.attention);
            item_user_follow.setSelected(false);
        }
        item_user_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the opposite of the current state, so a followed user is
                // unfollowed and an unfollowed user is followed. The entity is captured by the
                // listener, so the result applies to the entry bound at click time.
                FollowService.getInstance().excute(getContext(),!entity.is_followed(),entity.getUser().get_uid(),new FollowService.IFollowCallBack(){
                    @Override
                    public void onSuccess(boolean isToFollow) {
                        // The row view may show another entry by now, so the rows are bound again.
                        entity.setIs_followed(isToFollow);
                        notifyDataSetChanged();
                    }

                    // On failure nothing is changed, so the button keeps its old text and state.
                    @Override
                    public void onFail(boolean followeStatus) {

                    }
                });

            }
        });
        TextView tv_info_desc = ViewHolder.get(convertView, R.id.tv_info_desc);
        // Followed_at is taken as seconds and multiplied into milliseconds for DateHelper.
        // Multiplying by a long keeps the product in 64 bits even if the seconds value is an int;
        // 3,000,000 seconds gives 3,000,000,000 ms, which is past the int range.
        tv_info_desc.setText(getContext().getString(R.string.time_at_follow, DateHelper.formatTime(getContext(), entity.getFollowed_at() * 1000L)));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getContext(), IMActivity.class);
                // The user entity and the one-to-one chat type are passed as extras to IMActivity.
                intent.putExtra("peer_info", entity.getUser());
                intent.putExtra("chat_type", IMActivity.CHATTYPE_C2C);
                getContext().startActivity(intent);
            }
        });
    }


}
