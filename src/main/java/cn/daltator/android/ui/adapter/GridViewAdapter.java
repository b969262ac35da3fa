/*
 * Shows each string of a fixed label array as one grid cell in the app typeface, reusing cell
 * views through a ViewHolder. The item for a position is the label string itself and its id is the
 * position.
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

/**
 * Tag cells of the left menu grids (scene, population, price). Each cell starts with the
 * left_grid_item_bg background; MainActivity swaps in the selected one.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Cell count and order follow this array exactly, so position n shows labels[n].
     */
    private String[] labels;

    public GridViewAdapter(Context context, String[] labels) {
        mContext = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item, parent, false);
            holder = new ViewHolder();
            holder.labelTv = (TextView) convertView.findViewById(R.id.tv_grid_item_text);
            // Set only when a cell is inflated; a recycled cell already carries the typeface.
            holder.labelTv.setTypeface(FontsUtils.getTypeface(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the text is rebound, so anything else changed on a recycled cell view, such as its
        // background, stays as it was.
        holder.labelTv.setText(labels[position]);
        return convertView;
    }

    static class ViewHolder {
        TextView labelTv;
    }
}
