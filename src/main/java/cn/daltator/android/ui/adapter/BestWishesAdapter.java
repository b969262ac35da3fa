/*
 * Feeds a list widget with greeting templates, one row per map, showing its title and content in
 * the app typeface. Row views are recycled through a ViewHolder kept in the view's tag, so
 * inflation and typeface setup happen only when a new row view is created.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.utils.FontsUtils;

import java.util.List;
import java.util.Map;

/**
 * Greeting templates; each item is a map with "title" and "content".
 */
public class BestWishesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept by reference, so later changes to it reach getCount and getView
     * directly.
     */
    private List<Map<String, String>> wishes;

    public BestWishesAdapter(Context context, List<Map<String, String>> wishes) {
        mContext = context;
        this.wishes = wishes;
    }

    @Override
    public int getCount() {
        return wishes.size();
    }

    @Override
    public Object getItem(int position) {
        return wishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no view to recycle: a row is inflated and its holder
        // built and stored in the tag. Otherwise the holder saved on that view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.best_wishes_item, parent, false);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_wishes_title);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_wishes_content);
            holder.titleTv.setTypeface(FontsUtils.getTypeface(mContext));
            holder.contentTv.setTypeface(FontsUtils.getTypeface(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is bound on every call because a reused view still holds the previous row's title
        // and content.
        Map<String, String> wish = wishes.get(position);
        holder.titleTv.setText(wish.get("title"));
        holder.contentTv.setText(wish.get("content"));
        return convertView;
    }

    static class ViewHolder {
        TextView titleTv;
        TextView contentTv;
    }
}
