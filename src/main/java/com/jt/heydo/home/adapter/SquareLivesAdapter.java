/*
 * Shows live entries three to a row. getCount groups the list into rows of three, and setViewData
 * maps row p to items 3p, 3p+1 and 3p+2, setting each tile's poster and a tap handler that enters
 * that room through the hosting FcMainActivity. Tiles past the end of the list stay hidden. The
 * index arithmetic reads mListItems directly, so it must be the same list the base class holds.
 */
package com.jt.heydo.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.main.FcMainActivity;

import java.util.List;

public class SquareLivesAdapter extends BaseAdapterNew<LiveEntity> {

    List<LiveEntity> mListItems;

    public SquareLivesAdapter(Context context, List<LiveEntity> listItems) {
        super(context, listItems);
        mListItems = listItems;
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.fc_home_square_list_item;
    }

    @Override
    protected void setViewData(View convertView, final int position) {
        // The first tile always has an item: getCount only adds a row for a remainder, so 3p is
        // below the list size for every row p.
        LiveEntity entity1 = mListItems.get(position * 3);
        final SimpleDraweeView user_image1 = ViewHolder.get(convertView, R.id.user_image1);
        final SimpleDraweeView user_image2 = ViewHolder.get(convertView, R.id.user_image2);
        final SimpleDraweeView user_image3 = ViewHolder.get(convertView, R.id.user_image3);
        // Tiles 2 and 3 are reset, with listeners cleared and views hidden, before any data is
        // set, so a recycled row never shows or reacts to a previous row's extra tiles when the
        // last row is short.
        user_image2.setOnClickListener(null);
        user_image3.setOnClickListener(null);

        user_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FcMainActivity activity = (FcMainActivity) getContext();
                activity.enterRoom(getItem(position * 3));
            }
        });
        user_image2.setVisibility(View.INVISIBLE);
        user_image3.setVisibility(View.INVISIBLE);
        if (entity1.getUser().getPoster() != null) {
            user_image1.setImageURI(Uri.parse(entity1.getUser().getPoster()));
        }

        // With 7 items, row 2 reads index 6; 7 < 7 is false, so tiles 2 and 3 stay hidden and
        // without listeners.
        if (position * 3 + 1 < mListItems.size()) {
            LiveEntity entity2 = mListItems.get(position * 3 + 1);
            user_image2.setVisibility(View.VISIBLE);
            if (entity2.getUser().getPoster() != null) {
                user_image2.setImageURI(Uri.parse(entity2.getUser().getPoster()));
            }
            user_image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FcMainActivity activity = (FcMainActivity) getContext();
                    activity.enterRoom(getItem(position * 3 + 1));
                }
            });
        }

        if (position * 3 + 2 < mListItems.size()) {
            LiveEntity entity3 = mListItems.get(position * 3 + 2);
            user_image3.setVisibility(View.VISIBLE);
            if (entity3.getUser().getPoster() != null) {
                user_image3.setImageURI(Uri.parse(entity3.getUser().getPoster()));
            }
            user_image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FcMainActivity activity = (FcMainActivity) getContext();
                    activity.enterRoom(getItem(position * 3 + 2));
                }
            });

        }

    }

    @Override
    public int getCount() {
        // Ceiling division of the item count by 3: 7 items give 2 + 1 = 3 rows, 6 give 2, and 0
        // give 0.
        return mListItems.size() / 3 + (mListItems.size() % 3 == 0 ? 0 : 1);
    }
}
