/*
 * Binds one contribution-ranking row per user: a rank badge, level, avatar, nickname and ticket
 * total, with a tap opening that user's home screen. Ranks come from list positions, so after the
 * activity removes the current user they are positions in the filtered list. Each view is reset in
 * both branches because rows are reused.
 */
package com.jt.heydo.personal.user;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.utils.DeviceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.uitl.LevelUtil;

import java.util.List;

public class ContributionRankAdapter extends BaseAdapterNew<UserEntity> {

    public ContributionRankAdapter(Context context, List<UserEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getResourceId(int position) {
        return R.layout.fc_contribution_rank_result_list_item;
    }

    @Override
    protected void setViewData(View rootView, int position) {
        TextView rank_num = ViewHolder.get(rootView, R.id.rank_num);

        // The first three positions show a medal drawable with no text; other rows show position +
        // 1, so position 3 shows "4".
        switch (position) {
            case 0:
                rank_num.setText("");
                rank_num.setBackgroundResource(R.drawable._top_1);
                break;
            case 1:
                rank_num.setText("");
                rank_num.setBackgroundResource(R.drawable._top_2);
                break;
            case 2:
                rank_num.setText("");
                rank_num.setBackgroundResource(R.drawable._top_3);
                break;
            default:
                rank_num.setText(String.valueOf(position + 1));
                // Clearing the background is needed because a reused row may still carry a medal
                // from positions 0 to 2.
                rank_num.setBackgroundResource(0);
                break;
        }

        final UserEntity entity = getItem(position);
        View level_view = ViewHolder.get(rootView, R.id.level_view);
        LevelUtil.setLevelLayout(level_view, entity.getLevel_desc());


        final SimpleDraweeView imageButtonUserLogo = ViewHolder.get(rootView, R.id.item_user_logo);
        imageButtonUserLogo.setImageURI(Uri.parse(entity.getLogo_big()));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's entity, so a reused view always opens the user
                // it currently shows.
                LauncherActivity.gotoUserHomeActivity(getContext(), entity.get_uid());
            }
        });

        TextView textViewUserName = ViewHolder.get(rootView, R.id.item_user_name);
        textViewUserName.setText(entity.getNickname());

        TextView item_ticket = ViewHolder.get(rootView, R.id.item_ticket);
        item_ticket.setText(entity.getTotal_ticket());

        View view = ViewHolder.get(rootView, R.id.divider);
        // The last row's divider runs edge to edge; other rows get a 10 dp inset on both sides.
        // Both branches set the margins so a reused view does not keep the other style.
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

}
