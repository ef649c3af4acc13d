/*
 * Lists room contributors in a single row layout, with the row index serving as the rank. Each row
 * shows a rank badge or number, the contributor's level with a matching background and icon from
 * LevelUtil, the avatar, the nickname and the contributed ticket count. Tapping a row opens that
 * user's home screen. Rows are recycled, so each rank branch sets both the text and the background
 * of the rank view, overwriting what another branch may have left behind.
 */
package com.jt.heydo.live;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.live.entity.RoomContributeEntity;
import com.jt.heydo.uitl.LevelUtil;

import java.util.List;

public class RoomContributeAdapter extends BaseAdapterNew<RoomContributeEntity> {

    public RoomContributeAdapter(Context context, List<RoomContributeEntity> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getResourceId(int position) {
        return R.layout.fc_contribution_rank_result_list_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {

        TextView rank_num = ViewHolder.get(convertView,R.id.rank_num);
        // The top three positions get medal drawables with empty text. From position 3 on, the
        // text is the 1-based rank (position 3 shows 4), and background 0 clears any medal left by
        // recycling.
        switch (position){
            case 0:rank_num.setText("");rank_num.setBackgroundResource(R.drawable.r1_3x);break;
            case 1:rank_num.setText("");rank_num.setBackgroundResource(R.drawable.r2_3x);break;
            case 2:rank_num.setText("");rank_num.setBackgroundResource(R.drawable.r3_3x);break;
            default:rank_num.setText(String.valueOf(position+1));rank_num.setBackgroundResource(0);break;
        }

        RoomContributeEntity roomContributeEntity =  getItem(position);
        // Declared final so the click listener below can capture this row's user.
        final UserEntity entity = roomContributeEntity.getUser();



        ImageView imageLevel = ViewHolder.get(convertView,R.id.level_image);


        TextView textViewLevel = ViewHolder.get(convertView,R.id.level_text);
        ViewGroup layoutViewLevel= ViewHolder.get(convertView,R.id.level_layout);
        setLevel(layoutViewLevel,imageLevel,textViewLevel,entity.getLevel_desc());

        SimpleDraweeView imageButtonUserLogo = ViewHolder.get(convertView,R.id.item_user_logo);
        // A null logo URL clears the image, so a recycled row shows no earlier user's logo.
        imageButtonUserLogo.setImageURI(entity.getLogo_big() == null ? null : Uri.parse(entity.getLogo_big()));


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home screen for the uid of the user bound to this row.
                LauncherActivity.gotoUserHomeActivity(getContext(),entity.get_uid());
            }
        });




        TextView textViewUserName = ViewHolder.get(convertView,R.id.item_user_name);
        textViewUserName.setText(entity.getNickname());



        TextView item_ticket = ViewHolder.get(convertView,R.id.item_ticket);

        item_ticket.setText(String.valueOf(roomContributeEntity.getRoom_contribute_ticket()));

    }

    /**
     * levelDesc must be a decimal integer string. It is shown as-is and parsed twice with
     * Integer.valueOf to pick the background and the icon, so a null or non-numeric value throws
     * NumberFormatException.
     */
    private void setLevel(ViewGroup levelLayout,ImageView levelImage,TextView levelText,String levelDesc) {

        levelText.setText("" + levelDesc);
        levelLayout.setBackgroundResource(LevelUtil.getLevelBackColor(Integer.valueOf(levelDesc)));
        levelImage.setImageResource(LevelUtil.getLevelDrawableRes(Integer.valueOf(levelDesc)));

    }
}
