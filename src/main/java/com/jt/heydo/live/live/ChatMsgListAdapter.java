/*
 * Renders the chat rows of a live room. Every row uses one layout, and setViewData picks the text,
 * the base color, a blue span over the sender name and whether the level badge shows, all from the
 * entity's msg_category.
 */
package com.jt.heydo.live.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.jt.heydo.R;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.uitl.LevelUtil;

import java.util.List;

public class ChatMsgListAdapter extends BaseAdapterNew<AvChatEntity> {


	public ChatMsgListAdapter(Context context, List<AvChatEntity> mDatas) {
		super(context, mDatas);
	}

	@Override
	protected int getResourceId(int Position) {
		return R.layout.av_chat_msg_list_item;
	}

	@Override
	protected void setViewData(View convertView, int position) {
		AvChatEntity chatEntity = getItem(position);
		TextView msg_content = ViewHolder.get(convertView, R.id.msg_content);
		final View level_view = ViewHolder.get(convertView, R.id.level_view);
		// Switching on a null msg_category throws NullPointerException, and every case calls
		// user_name.length(), so both fields must be set.
		switch (chatEntity.msg_category) {
		case MSG_TEXT:
			msg_content.setTextColor(0xFFFFFFFF);
            // The eleven leading spaces and a visible level_view appear together in exactly these
            // cases; the name span is offset by blank0.length().
            String blank0 = "           ";
            String text = blank0 + chatEntity.user_name + "："
                    + chatEntity.msg_content;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Colors the name plus the colon after it: for user_name "Bob" the span runs from 11
            // to 15, end exclusive, covering "Bob：".
            ssb.setSpan(new ForegroundColorSpan(0xFF00C0FF), blank0.length(),
                    blank0.length() + chatEntity.user_name.length() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msg_content.setText(ssb);
            level_view.setVisibility(View.VISIBLE);
			LevelUtil.setLevelLayout(level_view, chatEntity.level_desc);
			break;
		case MSG_PRAISE:
			msg_content.setTextColor(0xFFFFE600);
            String blank1 = "           ";
            String text1 = blank1 + chatEntity.user_name + "  "
                    + chatEntity.msg_content;
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(text1);
            // There is no +1 here, because the separator is two spaces that stay in the base
            // yellow.
            ssb1.setSpan(new ForegroundColorSpan(0xFF00C0FF), blank1.length(),
                    blank1.length() + chatEntity.user_name.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msg_content.setText(ssb1);
            level_view.setVisibility(View.VISIBLE);
            LevelUtil.setLevelLayout(level_view, chatEntity.level_desc);
			break;
		case MSG_GIFT:
			msg_content.setTextColor(0xFFFF30C3);
            String blank2 = "           ";
            String text2 = blank2 + chatEntity.user_name + "："
                    + chatEntity.msg_content;
            SpannableStringBuilder ssb2 = new SpannableStringBuilder(text2);
            ssb2.setSpan(new ForegroundColorSpan(0xFF00C0FF), blank2.length(),
                    blank2.length() + chatEntity.user_name.length() + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msg_content.setText(ssb2);
            level_view.setVisibility(View.VISIBLE);
            LevelUtil.setLevelLayout(level_view, chatEntity.level_desc);
            // This second setTextColor overrides the earlier call in this case, so gift rows end
            // up in 0xFFFF87DC.
            msg_content.setTextColor(0xFFFF87DC);
			break;
		case MSG_SYSTEM:
			msg_content.setTextColor(0xFFFFE600);
			String text3= "" + chatEntity.user_name +"："+ chatEntity.msg_content;
			SpannableStringBuilder ssb3= new SpannableStringBuilder(text3);
			 // With no leading spaces the span starts at 0 and again includes the colon.
			 ssb3.setSpan(new ForegroundColorSpan(0xFF00C0FF), 0,chatEntity.user_name.length()+1,
			 Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			msg_content.setText(ssb3);
			level_view.setVisibility(View.GONE);
			break;
		case MSG_ENTER_HIGH:
			msg_content.setTextColor(0xFFFFE600);
			StringBuilder sb = new StringBuilder();
			sb.append(getContext().getString(R.string.text_live_msg)).append("：").
			   append(getContext().getString(R.string.text_golden_shine)).append(chatEntity.user_name).append("  ").
			   append(getContext().getString(R.string.text_enter_live_room));
			SpannableStringBuilder ssb4= new SpannableStringBuilder(sb);
			 // The offsets are fixed numbers, not computed ones. The spans from 0 to 5 and from 12
			 // onward land on the intended text only when the localized prefix before the name is
			 // exactly 12 characters long, and setSpan throws if the built text is shorter than an
			 // end index.
			 ssb4.setSpan(new ForegroundColorSpan(0xFF00C0FF), 0,5,
			 Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			 ssb4.setSpan(new ForegroundColorSpan(0xFF00C0FF), 12,12+chatEntity.user_name.length(),
			 Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			msg_content.setText(ssb4);
			level_view.setVisibility(View.GONE);
			break;
		case MSG_ENTER_LOW:
			msg_content.setTextColor(0xFFFFE600);
			String blank5 = "           ";
			// Same layout as praise rows, but the tail is the localized enter-room string instead
			// of the message content.
			String text4= blank5 +chatEntity.user_name +"  "+ getContext().getString(R.string.text_enter_live_room);
			SpannableStringBuilder ssb6= new SpannableStringBuilder(text4);
			ssb6.setSpan(new ForegroundColorSpan(0xFF00C0FF), blank5.length(),
					blank5.length() + chatEntity.user_name.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			msg_content.setText(ssb6);
			level_view.setVisibility(View.VISIBLE);
			LevelUtil.setLevelLayout(level_view, chatEntity.level_desc);
			break;
		}
	}

}
