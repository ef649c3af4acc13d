/*
 * Renders chat entries as rows in one of four layouts, chosen by whether the entry's Tencent IM
 * element is text or custom and whether the local user sent it. getItemViewType decides the kind,
 * getResourceId maps that kind to a layout, and setViewData fills the recycled row, using the same
 * kind to know which view ids exist. For custom elements, setGiftView decodes the payload into a
 * message entity, and its type key picks a flower panel or a gift panel. The listener passed to
 * the constructor is attached to the avatars of received rows, and a flower tap calls back into
 * the hosting IMActivity.
 */
package com.jt.heydo.im.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.DateHelper;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.im.entity.IMChatEntity;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.live.entity.MsgEntity;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;

import java.util.List;

public class IMChatListAdapter extends BaseAdapterNew<IMChatEntity> {
    /**
     * Must equal the number of distinct kinds returned by getItemViewType, because the list view
     * sizes its recycling pools from it; the four constants below use 0 to 3.
     */
    private final int ITEMTYPECOUNT = 4;
    private  final int TYPE_TEXT_SEND = 0;
    private  final int TYPE_TEXT_RECV = 1;
    private  final int TYPE_GIFT_SEND = 2;
    private  final int TYPE_GIFT_RECV = 3;
    private View.OnClickListener onClickListener;
    public IMChatListAdapter(Context context, List<IMChatEntity> mDatas,View.OnClickListener onClickListener) {
        super(context, mDatas);
        this.onClickListener = onClickListener;
    }

    //因为有 文字 和 礼物 消息
    @Override
    public int getViewTypeCount() {
        return ITEMTYPECOUNT;
    }

    @Override
    public int getItemViewType(int position) {
        IMChatEntity entity = getItem(position);


        // Text and custom elements are split further by sender, so a sent text gets 0 and a
        // received custom element gets 3.
        if(entity.getElem().getType() == TIMElemType.Text){
            if(entity.isSelf())return TYPE_TEXT_SEND;
            else return TYPE_TEXT_RECV;
        }else if(entity.getElem().getType() == TIMElemType.Custom){

            if(entity.isSelf())return TYPE_GIFT_SEND;
            else return TYPE_GIFT_RECV;

        }else{
            // Other element types defer to the base adapter's view type.
            return super.getItemViewType(position);
        }

    }

    @Override
    protected int getResourceId(int position) {



        // Reuses getItemViewType so the inflated layout matches the branch setViewData takes for
        // the same position.
        switch (getItemViewType(position)){
            case TYPE_TEXT_SEND:
                return R.layout.im_chat_list_item_text_right;
            case TYPE_TEXT_RECV:
                return R.layout.im_chat_list_item_text_left;
            case TYPE_GIFT_SEND:
                return R.layout.im_chat_list_item_gift_right;
            case TYPE_GIFT_RECV:
                return R.layout.im_chat_list_item_gift_left;
            default:
                return R.layout.im_chat_list_item;
        }
    }

    @Override
    protected void setViewData(View convertView, int position) {

        IMChatEntity entity = getItem(position);

        final TIMElem elem = entity.getElem();

        TextView tv_time = ViewHolder.get(convertView,R.id.tv_time);

        // The first row always shows its timestamp. Later rows show one only when
        // DateHelper.LongInterval judges the gap from the previous entry's time to be long enough,
        // and otherwise hide it so a recycled row does not keep an old header.
        if(position == 0) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(DateHelper.getStringFormat(entity.getTime()));
        }else{
            if(DateHelper.LongInterval(entity.getTime(),getItem(position-1).getTime())){
                tv_time.setText(DateHelper.getStringFormat(entity.getTime()));
                tv_time.setVisibility(View.VISIBLE);
            }else{
                tv_time.setVisibility(View.GONE);
            }
        }


        switch(getItemViewType(position)){
            case TYPE_TEXT_SEND:
                TextView right_text_chat_item = ViewHolder.get(convertView,R.id.right_text_chat_item);
                // The cast relies on getItemViewType returning this kind only for Text elements.
                right_text_chat_item.setText(((TIMTextElem)elem).getText());

                SimpleDraweeView right_user_head = ViewHolder.get(convertView,R.id.right_user_head);
                // The logo URL is parsed into the avatar only when it is non-null.
                if(entity.getUserEntity().getLogo_big()!=null)right_user_head.setImageURI(Uri.parse(entity.getUserEntity().getLogo_big()));


                break;
            case TYPE_TEXT_RECV:
                TextView left_text_chat_item = ViewHolder.get(convertView,R.id.left_text_chat_item);
                left_text_chat_item.setText(((TIMTextElem)elem).getText());
                SimpleDraweeView left_user_head = ViewHolder.get(convertView,R.id.left_user_head);
                if(entity.getUserEntity().getLogo_big()!=null)left_user_head.setImageURI(Uri.parse(entity.getUserEntity().getLogo_big()));
                // Only received rows make the avatar clickable, passing the tap to the listener
                // from the constructor.
                left_user_head.setOnClickListener(onClickListener);
                break;
            case TYPE_GIFT_SEND:

                SimpleDraweeView gift_right_user_head = ViewHolder.get(convertView,R.id.right_user_head);
                if(entity.getUserEntity().getLogo_big()!=null)gift_right_user_head.setImageURI(Uri.parse(entity.getUserEntity().getLogo_big()));

                SimpleDraweeView right_gift_logo = ViewHolder.get(convertView,R.id.right_gift_logo);
                TextView right_gift_desc = ViewHolder.get(convertView,R.id.right_gift_desc);

                View right_flower_container = ViewHolder.get(convertView,R.id.right_flower_container);
                View right_gift_container = ViewHolder.get(convertView,R.id.right_gift_container);

                TextView right_gift_diamond = ViewHolder.get(convertView,R.id.right_gift_dimond);
                // Sent and received gift rows share setGiftView and differ only in which side's
                // view ids they pass.
                setGiftView(elem,right_gift_logo, right_gift_desc,right_flower_container,right_gift_container,right_gift_diamond);

                break;
            case TYPE_GIFT_RECV:

                SimpleDraweeView gift_left_user_head = ViewHolder.get(convertView,R.id.left_user_head);
                if(entity.getUserEntity().getLogo_big()!=null)gift_left_user_head.setImageURI(Uri.parse(entity.getUserEntity().getLogo_big()));
                gift_left_user_head.setOnClickListener(onClickListener);

                SimpleDraweeView left_gift_logo = ViewHolder.get(convertView,R.id.left_gift_logo);
                TextView left_gift_desc = ViewHolder.get(convertView,R.id.left_gift_desc);

                View left_flower_container = ViewHolder.get(convertView,R.id.left_flower_container);
                View left_gift_container = ViewHolder.get(convertView,R.id.left_gift_container);

                TextView left_gift_diamond = ViewHolder.get(convertView,R.id.left_gift_dimond);

                setGiftView(elem,left_gift_logo, left_gift_desc,left_flower_container,left_gift_container,left_gift_diamond);




                break;

        }



    }
    /**
     * Decodes the custom element's bytes as UTF-8 text, parses that through Dao.getMsgEntity, and
     * uses messageTypeKey to show the flower panel or the gift panel. For any other key, neither
     * panel's visibility or content is changed.
     */
    private void setGiftView( TIMElem elem,SimpleDraweeView gift_logo, TextView gift_desc,View flowerContainer,View giftContainer,TextView gift_diamond){

        String json = "";
        try {
            // Any exception from the cast or the decoding is swallowed, and json keeps its initial
            // value.
            json = new String(((TIMCustomElem) elem).getData(), "utf-8");
        } catch (Exception e) {}
        final MsgEntity giftEntity = Dao.getMsgEntity(json);
        // Key 9 shows the flower panel and hides the gift panel. The listener captures giftEntity,
        // so a tap opens this row's own message.
        if(giftEntity.messageTypeKey == 9){
            flowerContainer.setVisibility(View.VISIBLE);
            giftContainer.setVisibility(View.GONE);
            // On tap, the adapter's context is cast to IMActivity, so any other host context
            // throws ClassCastException.
            flowerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((IMActivity)getContext()).openFlower(giftEntity);

                }
            });
        }else if(giftEntity.messageTypeKey == 2){

            // Key 2 does the reverse and fills the gift logo, the txt_send_you_gift string
            // formatted with the gift name, and the price as text.
            flowerContainer.setVisibility(View.GONE);
            giftContainer.setVisibility(View.VISIBLE);
            gift_logo.setImageURI(Uri.parse(giftEntity.giftLogo));
            gift_desc.setText(getContext().getString(R.string.txt_send_you_gift, giftEntity.giftName));
            gift_diamond.setText(String.valueOf(giftEntity.giftPrice));


        }
    }


}
