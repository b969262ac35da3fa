/*
 * Binds a list of Friend objects to rows inflated from friend_item, one row per list entry in list
 * order. Each row shows the friend's name and an icon chosen by type, and has two buttons. The
 * edit button opens the user's own profile or the friend-edit screen. The gift button opens the
 * received-gifts screen for that friend. Both buttons first check the network and show a toast
 * instead of navigating when offline.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.ui.activity.friend.EditFriendInfoActivity;
import cn.daltator.android.ui.activity.friend.RecByFriendActivity;
import cn.daltator.android.ui.activity.user.MyProfileActivity;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.NetworkHelper;

import java.util.List;

/**
 * Description : 好友列表适配器
 */
public class FriendAdapter extends BaseAdapter{

    /**
     * The list passed to the constructor, held as is rather than copied, so getCount and getView
     * always read the caller's current contents.
     */
    private List<Friend>    friendLists;
    private Context         mContext;

    public FriendAdapter(Context _context,List<Friend> _friendlist){
        mContext = _context;
        friendLists = _friendlist;
    }

    @Override
    public int getCount() {
        return friendLists.size();
    }

    @Override
    public Object getItem(int position) {
        return friendLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different friend whenever the list is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps every property set on an earlier bind, so everything below must be
        // set again for the current friend.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_item, parent, false);
        }

        // Final so the click listeners created below capture this row's friend rather than
        // whatever the view shows later.
        final Friend friend = friendLists.get(position);

        TextView nameTv = (TextView) convertView.findViewById(R.id.friend_name_textview);
        // The typeface is applied on every bind, because this adapter keeps no holder to mark a
        // row as already set up.
        nameTv.setTypeface(FontsUtils.getTypeface(mContext));

        final ImageButton editImageBtn = (ImageButton) convertView.findViewById(R.id.icon_edit_imageBtn);
        final ImageButton giftImageBtn = (ImageButton) convertView.findViewById(R.id.icon_gift_imageBtn);
        ImageView vipImageView = (ImageView) convertView.findViewById(R.id.imageview_vip);

        // Only type 0 switches to the common-friend icon and white name text; other types get the
        // layout's guiren icon back, which a recycled row may have lost.
        if(friend.getType() == 0){
            vipImageView.setImageResource(R.mipmap.icon_common_friend);
            nameTv.setTextColor(Color.parseColor("#ffffffff"));
        } else {
            vipImageView.setImageResource(R.mipmap.avatar_guiren);
        }
        nameTv.setText(friend.getName());

        //跳转到编辑好友信息界面
        editImageBtn.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind and replaces the old one, so a recycled button
            // always acts on the friend currently bound.
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // A friend without a pid is treated as the user's own entry and opens the
                    // profile screen. Any other friend is passed under the key "data" to the edit
                    // screen.
                    if (friend.getPid() == null) {
                        Intent intent = new Intent(mContext, MyProfileActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, EditFriendInfoActivity.class);
                        intent.putExtra("data", friend);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        //跳转到读取礼物界面
        giftImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // The gift screen receives the whole Friend under the key "friend".
                    Intent intent = new Intent(mContext, RecByFriendActivity.class);
                    intent.putExtra("friend",friend);
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }
}
