/*
 * Shows private-message conversations as rows of pm_list_item: the peer's avatar, name and level,
 * a one-line preview of the latest message, its time and an unread count. The preview comes from
 * getMsgContent, which reads only the message's first element and turns text, custom gift payloads
 * and media types into a string. Tapping a row opens a one-to-one chat, records the peer uid in
 * PublicVariablePool and clears the unread count locally. A long press passes the row's position
 * and view to the MenuOperator supplied by the caller.
 */
package com.jt.heydo.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.utils.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.PublicVariablePool;
import com.jt.heydo.R;
import com.jt.heydo.core.utils.DateHelper;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.message.entity.PMEntity;
import com.jt.heydo.uitl.LevelUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 私信adapter
 */
public class PMAdapter extends BaseAdapterNew<PMEntity> {

    /**
     * Tag used when logging text previews at debug level.
     */
    private final static String TAG = "PMAdapter";

    /**
     * Called on every long press without a null check, so the constructor must receive a non-null
     * operator.
     */
    private MenuOperator menuOperator;
    /**
     * 打开菜单的接口
     */
    public interface MenuOperator{
        /**
         * Receives the data-list position and the row view of the conversation that was
         * long-pressed.
         */
        void openMenu(int position, View view);
    }

    public PMAdapter(Context context, List<PMEntity> mDatas,
                     MenuOperator menuOperator) {
        super(context, mDatas);
        this.menuOperator = menuOperator;
    }

    @Override
    protected int getResourceId(int Position) {
        return R.layout.pm_list_item;
    }

    @Override
    protected void setViewData(final View convertView,final int position) {
        final PMEntity entity = getItem(position);
        SimpleDraweeView img_head = ViewHolder.get(convertView, R.id.img_head);
        if (entity.getUserEntity().getLogo_big() != null) {
            img_head.setImageURI(Uri.parse(entity.getUserEntity().getLogo_big()));
        }
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(entity.getUserEntity().getNickname());
        String level = entity.getUserEntity().getLevel_desc();
        View level_view = ViewHolder.get(convertView, R.id.level_view);
        LevelUtil.setLevelLayout(level_view, level);
        TextView tv_info_desc = ViewHolder.get(convertView, R.id.tv_info_desc);

        tv_info_desc.setText(getMsgContent(entity.getMessage()));
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        // The message timestamp is in seconds and is turned into milliseconds before formatting,
        // the same way as in the follow list.
        tv_time.setText(DateHelper.formatTime2(getContext(), entity.getMessage().timestamp() * 1000L));
        final TextView num_unread = ViewHolder.get(convertView, R.id.num_unread);

        // With zero unread messages no badge is shown. INVISIBLE keeps the badge's space, so the
        // row layout does not shift between rows.
        if (entity.getNumOfUnReadMessage() > 0) {
            num_unread.setText(String.valueOf(entity.getNumOfUnReadMessage()));
            num_unread.setVisibility(View.VISIBLE);
        }else{
            num_unread.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getContext(), IMActivity.class);
                intent.putExtra("peer_info", entity.getUserEntity());
                intent.putExtra("chat_type",IMActivity.CHATTYPE_C2C);
                // The peer's uid is written to a static field shared across the app before the
                // chat activity starts.
                PublicVariablePool.IMConversationPeer_UID = entity.getUserEntity().get_uid();
                // When there are unread messages, the chat is flagged with is_unread, and the
                // badge and count are reset at once. The row therefore shows no badge without
                // waiting for a reload.
                if (entity.getNumOfUnReadMessage() > 0) {
                    intent.putExtra("is_unread",true);
                    num_unread.setVisibility(View.INVISIBLE);
                    entity.setNumOfUnReadMessage(0L);
                }
                getContext().startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Position and convertView are the values captured at bind time. Returning true
                // consumes the long press, so no click follows it.
                menuOperator.openMenu(position,convertView);
                return true;
            }
        });
    }

    /**
     * The preview is built from the message's first element alone and starts as an empty string. A
     * message holding text followed by an image previews only as its text.
     */
    private String getMsgContent(TIMMessage msg){
        String msgContent=new String();
        TIMElem elem=msg.getElement(0);
        if(elem==null){
            msgContent= "";
        }else if(elem.getType()==TIMElemType.Text){
            TIMTextElem e=(TIMTextElem)elem;
            LogUtil.d(TAG,"msg: "+e.getText());
            msgContent= e.getText();
        }else if(elem.getType()==TIMElemType.Custom){
            try {
                // Custom elements carry bytes that are decoded as UTF-8 and parsed by
                // Dao.getMsgEntity into a MsgEntity.
                String json = new String(((TIMCustomElem)elem).getData(), "utf-8");
                Log.e("biwei", "handle json is" + json);
                MsgEntity msgEntity = Dao.getMsgEntity(json);
                // Type 2 is a gift. If the sender uid equals the logged-in user's uid, the
                // txt_you_send string is used; otherwise txt_send_you is used, each filled with
                // the gift name. Type 9 uses txt_send_you with the little-flower text. Any other
                // type keeps the preview empty.
                if (msgEntity.messageTypeKey == 2) {
                    if (msgEntity.messageSenderIdKey.equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid())) {
                        msgContent = getContext().getString(R.string.txt_you_send, msgEntity.giftName);
                    } else {
                        msgContent = getContext().getString(R.string.txt_send_you, msgEntity.giftName);
                    }
                } else if (msgEntity.messageTypeKey == 9) {
                    msgContent = getContext().getString(R.string.txt_send_you, getContext().getString(R.string.txt_a_little_flower));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(elem.getType() == TIMElemType.Image){
            // Image, file, voice, group-event and video elements show a fixed bracketed Chinese
            // label instead of their content.
            msgContent = "[图片]";
        } else if(elem.getType() == TIMElemType.File){
            msgContent = "[文件]";
        } else if(elem.getType() == TIMElemType.Sound){
            msgContent = "[语音]";
        } else if(elem.getType() == TIMElemType.GroupTips){
            msgContent = "[群事件通知]";
        } else if(elem.getType() == TIMElemType.Video){
            msgContent = "[视频]";
        } else {
            msgContent = "";
        }
        return msgContent;
    }
}
