/*
 * Binds one followed-live row per list item by sizing the cover image to the screen width, filling
 * nickname, audience count, room title and area, and loading avatar and poster images. Each cover
 * tap enters that live's room through the hosting FcMainActivity, and each avatar tap opens the
 * user's home page through LauncherActivity. Rows are recycled views looked up through ViewHolder,
 * so every branch below sets both the filled and the empty state of a view. The adapter reads
 * items through the base class's getItem.
 */
package com.jt.heydo.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.utils.DeviceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.main.FcMainActivity;

import java.util.List;

public class AttentionsLivesAdapter extends BaseAdapterNew<LiveEntity> {
    List<LiveEntity> mListItems;
    /**
     * Screen width read once at construction and reused as the cover image height for every row,
     * so covers are as tall as the screen is wide.
     */
    int screenWidth;

    public interface IShareAction {//分享
        void share(LiveEntity entity);
    }

    public AttentionsLivesAdapter(Context context, List<LiveEntity> listItems, IShareAction shareActionImp) {
        super(context, listItems);
        mListItems = listItems;
        screenWidth = DeviceUtil.getWidth(context);
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.fc_live_item;
    }

    @Override
    protected void setViewData(View convertView, final int position) {
        final LiveEntity entity = getItem(position);
        SimpleDraweeView imageViewCoverImage = ViewHolder.get(convertView, R.id.attention_item_cover_image);
        // The cast requires the cover's parent in fc_live_item to be a RelativeLayout; any other
        // parent layout type throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewCoverImage.getLayoutParams();
        lp.height = screenWidth;
        imageViewCoverImage.setLayoutParams(lp);

        imageViewCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an FcMainActivity or this cast throws; entity is
                // captured at bind time, so the tap enters the room of the row as it was last
                // bound.
                FcMainActivity activity = (FcMainActivity) getContext();
                activity.enterRoom(entity);
            }
        });

        SimpleDraweeView imageButtonUserLogo = ViewHolder.get(convertView, R.id.attention_item_user_logo);
        imageButtonUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherActivity.gotoUserHomeActivity(getContext(), entity.getUser().get_uid());
            }
        });

        TextView textViewUserName = ViewHolder.get(convertView, R.id.attention_item_user_name);
        textViewUserName.setText(entity.getUser().getNickname());

        TextView textViewLiveViewer = ViewHolder.get(convertView, R.id.num_audience);
        textViewLiveViewer.setText(String.valueOf(entity.getRoom().getMemberCount()));

        // A missing avatar URL clears the image, so a recycled row does not keep the previous
        // user's avatar; the poster below follows the same rule.
        if (entity.getUser().getLogo_big() != null) {
            imageButtonUserLogo.setImageURI(Uri.parse(entity.getUser().getLogo_big()));
        } else {
            imageButtonUserLogo.setImageURI(null);
        }

        if (entity.getUser().getPoster() != null) {
            imageViewCoverImage.setImageURI(Uri.parse(entity.getUser().getPoster()));
        } else {
            imageViewCoverImage.setImageURI(null);
        }

        TextView liveTitle = ViewHolder.get(convertView, R.id.attention_item_live_title);
        // A null or empty room name hides the title, and a named room sets it visible again,
        // because a recycled row may still be hidden from an earlier item.
        if (TextUtils.isEmpty(entity.getRoom().getName())) {
            liveTitle.setVisibility(View.GONE);
        } else {
            liveTitle.setVisibility(View.VISIBLE);
            liveTitle.setText(entity.getRoom().getName());
        }

        TextView attention_item_area = ViewHolder.get(convertView, R.id.attention_item_area);
        // When the user has no area, the app name string is shown instead, so the field never
        // keeps a previous row's text.
        if (!TextUtils.isEmpty(entity.getUser().getArea())) {
            attention_item_area.setText(entity.getUser().getArea());
        } else {
            attention_item_area.setText(R.string.app_name);
        }

    }

}
