/*
 * Shows the room's members as a horizontal row of avatars in the given RecyclerView, backed by one
 * list that the helper and its adapter share. The constructor wires the layout manager, adapter
 * and scroll listener, so the RecyclerView must be non-null. Members who join are put at the
 * front, fetched pages are appended at the end, and leaving members are removed by equality match.
 * Stopping a scroll at the last avatar asks the MemberView for the next page, and tapping an
 * avatar hands that member's uid to the MemberView.
 */
package com.jt.heydo.presenters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.presenters.viewinface.MemberView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员信息操作
 *
 */
public class MemberHelper extends Presenter{
    /**
     * Page size used to work out which server page to request next; the live room asks for pages
     * of 30.
     */
    private static final int PAGE_COUNT = 30;
    private Context mContext;

    private RecyclerView memberRecycleView;
    private MyAdapter memberAdapter;
    /**
     * The same list instance is given to MyAdapter, so every change here must be followed by a
     * notify call for the row to match.
     */
    private List<UserEntity> memberList = new ArrayList<>();
    private MemberView memberView;

    public MemberHelper(Context context, RecyclerView memberRecycleView,MemberView memberView) {
        mContext = context;
        this.memberRecycleView = memberRecycleView;
        this.memberView=memberView;


        // Horizontal and not reversed, so index 0 is the leftmost avatar.
        memberRecycleView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        memberAdapter = new MyAdapter(memberList);
        memberRecycleView.setAdapter(memberAdapter);
        memberRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast holds because the constructor installs a LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Loads more only when scrolling stops on the last item and at least a
                        // full page is held. With 75 members the integer math gives 75/30+1 = 3.
                        if (linearLayoutManager.findLastVisibleItemPosition() == memberList.size()-1) {
                            // With 29 members nothing is requested; with exactly 30, page 30/30+1
                            // = 2 is asked for.
                            if(memberList.size()>=PAGE_COUNT)
                                getMemberFromServer(memberList.size()/PAGE_COUNT+1);//拉取数据

                        }
                        break;
                }
            }
        });
    }

    /**
     * 添加成员列表
     * @param userEntityList
     */
    public void addMemberList(List<UserEntity> userEntityList){
        // Size is read before addAll so the inserted range starts at the first new item: 30 held
        // plus 30 fetched gives notifyItemRangeInserted(30, 30).
        int oldCount=memberList.size();
        memberList.addAll(userEntityList);
        memberAdapter.notifyItemRangeInserted(oldCount,userEntityList.size());
    }

    /**
     * 成员入群
     * @param userEntity
     */
    public void addMember(UserEntity userEntity){
        // Inserting at index 0 shifts every existing position by one, so the whole adapter is
        // refreshed.
        memberList.add(0,userEntity);
        memberAdapter.notifyDataSetChanged();


    }

    /**
     * 成员离群 移除bean 刷新视图
     * @param userEntity
     */
    public void removeMember(UserEntity userEntity){
        // indexOf relies on UserEntity equality; only the first match is removed, and an entity
        // not found (-1) changes nothing.
        int position=memberList.indexOf(userEntity);
        if(position!=-1){
            memberList.remove(position);
            memberAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * 从服务器获取成员信息
     */

    private void getMemberFromServer(int page){
        //获取成员数据
        memberView.getMemberInfo(page);

    }
    /**
     * Empty, so the RecyclerView, adapter, list and MemberView stay referenced after teardown.
     */
    @Override
    public void onDestory() {

    }

    /**
     * Only the avatar view listens for clicks; the holder forwards its adapter position to the
     * listener it was built with.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public SimpleDraweeView memberHeadImage;
        private MyItemListener myItemListener;
        public MemberViewHolder(View itemView, MyItemListener myItemListener) {
            super(itemView);
            memberHeadImage = (SimpleDraweeView) itemView.findViewById(R.id.member_head_image);
            memberHeadImage.setOnClickListener(this);
            this.myItemListener = myItemListener;
        }

        @Override
        public void onClick(View v) {
            // A row being removed or not laid out yet has no adapter position.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                myItemListener.onClick(v,getAdapterPosition());
        }
    }
    /**
     * Links holder clicks to the adapter, which implements it and maps a position to a member.
     */
    interface MyItemListener{
        void onClick(View view, int position);
    }

    class MyAdapter extends RecyclerView.Adapter<MemberViewHolder> implements MyItemListener {
        /**
         * Same instance as the helper's memberList, so getItemCount and binding reflect the
         * helper's changes.
         */
        private List<UserEntity> memberList ;

        public MyAdapter(List<UserEntity> memberList) {
            this.memberList = memberList;
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets the adapter itself as its click listener.
            return new MemberViewHolder(View.inflate(mContext, R.layout.av_room_member_head_layout, null),this);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            // The avatar is set from the big logo URL, and cleared without one (rows are recycled).
            if(memberList.get(position).getLogo_big()!=null)
                holder.memberHeadImage.setImageURI(Uri.parse(memberList.get(position).getLogo_big()));
            else
                holder.memberHeadImage.setImageURI(null);
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        /**
         * The position from the holder picks the member whose uid goes to showMemberCtrlDialog.
         */
        @Override
        public void onClick(View view, int position) {
            //点击条目的方法

            memberView.showMemberCtrlDialog(memberList.get(position).get_uid());

        }
    }
}
