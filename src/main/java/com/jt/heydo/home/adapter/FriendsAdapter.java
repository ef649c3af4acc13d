/*
 * Binds a friend row with the avatar from the user's large logo URL, the nickname, and a level
 * badge. setLevel derives the badge's text, background and icon from the user's level string
 * through LevelUtil. Tapping the avatar only shows a toast.
 */
package com.jt.heydo.home.adapter;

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
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.uitl.LevelUtil;

import java.util.List;

public class FriendsAdapter extends BaseAdapterNew<UserEntity> {
    public FriendsAdapter(Context context, List<UserEntity> listItems) {
        super(context, listItems);
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.fc_friends_list_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        final UserEntity entity = getItem(position);
        SimpleDraweeView imageButtonUserLogo = ViewHolder.get(convertView, R.id.item_user_logo);
        imageButtonUserLogo.setImageURI(Uri.parse(entity.getLogo_big()));
        imageButtonUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.shortShow(getContext(), "跳转到IM送花开发中...");
            }
        });

        TextView textViewUserName = ViewHolder.get(convertView, R.id.item_user_name);
        textViewUserName.setText(entity.getNickname());


        ImageView levelImage = ViewHolder.get(convertView, R.id.level_image);
        TextView levelText = ViewHolder.get(convertView, R.id.level_text);
        ViewGroup levelLayout = ViewHolder.get(convertView, R.id.level_layout);

        setLevel(levelLayout, levelImage, levelText, entity.getLevel_desc());
    }

    /**
     * level_desc is parsed with Integer.valueOf for both the background and the icon, so it must
     * hold a decimal integer; "12" shows text "12" with level 12's colour and icon, while null or
     * non-numeric text throws NumberFormatException.
     */
    private void setLevel(ViewGroup levelLayout,ImageView levelImage, TextView levelText, String level_desc) {
        levelText.setText(""+level_desc);
        levelLayout.setBackgroundResource(LevelUtil.getLevelBackColor(Integer.valueOf(level_desc)));
        levelImage.setImageResource(LevelUtil.getLevelDrawableRes(Integer.valueOf(level_desc)));
    }
}
