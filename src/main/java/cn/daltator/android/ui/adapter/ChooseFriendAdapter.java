/*
 * Lists the friends a gift can go to, one row per Friend with its name and a relation label, in
 * the app typeface and with recycled row views. getItem returns the Friend itself, while getItemId
 * is only the row position.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.utils.FontsUtils;

import java.util.List;

/**
 * Friends to pick a gift recipient from: name and 贵人 (type 1) or 好友. A null list shows no rows.
 */
public class ChooseFriendAdapter extends BaseAdapter {

    private Context mContext;
    private List<Friend> friends;

    public ChooseFriendAdapter(Context context, List<Friend> friends) {
        mContext = context;
        // Kept by reference, so later changes to the caller's list show up through getCount and
        // getView.
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row gets its holder and typefaces; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_friend_item, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_choose_friend_name);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_choose_friend_type);
            holder.nameTv.setTypeface(FontsUtils.getTypeface(mContext));
            holder.typeTv.setTypeface(FontsUtils.getTypeface(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are rewritten on every bind so a recycled row never keeps the previous
        // friend's values.
        Friend friend = friends.get(position);
        holder.nameTv.setText(friend.getName());
        // Only the value 1 gets 贵人; every other type, such as 0 or 2, falls to 好友.
        holder.typeTv.setText(friend.getType() == 1 ? "贵人" : "好友");
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv;
        TextView typeTv;
    }
}
