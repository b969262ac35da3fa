/*
 * Binds SortModel contacts to rows of letter header, name and phone number, reusing row views
 * through a ViewHolder. Whether a row shows its header is worked out on each bind by
 * getSectionForPosition and getPositionForSection: a row shows its letter only if it is the first
 * row in the list with that initial. This gives one header per letter only when the list is
 * already grouped by initial; the adapter itself does no sorting.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.SortModel;
import cn.daltator.android.utils.FontsUtils;

import java.util.List;

/**
 * Contacts sorted by initial letter. The first row of each letter carries the letter as a header.
 */
public class ChoosePhoneAdapter extends BaseAdapter {

    private Context mContext;
    private List<SortModel> list;

    public ChoosePhoneAdapter(Context context, List<SortModel> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_phone_item, parent, false);
            holder = new ViewHolder();
            holder.letterTv = (TextView) convertView.findViewById(R.id.tv_phone_item_letter);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_phone_item_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone_item_number);
            // The letter header keeps its layout typeface; only name and number get the app font.
            holder.nameTv.setTypeface(FontsUtils.getTypeface(mContext));
            holder.phoneTv.setTypeface(FontsUtils.getTypeface(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        // With initials A, A, B: row 0 is the first A and shows it, row 1 maps to first position
        // 0, not 1, so it hides, and row 2 is the first B and shows it.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letterTv.setVisibility(View.VISIBLE);
            holder.letterTv.setText(model.getSortLetters());
        } else {
            // Hiding must be explicit because a recycled view may still show the header of the row
            // it held before.
            holder.letterTv.setVisibility(View.GONE);
        }
        holder.nameTv.setText(model.getName());
        holder.phoneTv.setText(model.getPhone());
        return convertView;
    }

    /** @return the initial letter (as a char) of the row at position */
    private int getSectionForPosition(int position) {
        // Gives the first char of getSortLetters widened to int, e.g. "B" gives 66, to compare
        // with the chars in getPositionForSection; an empty sort string would make charAt throw.
        return list.get(position).getSortLetters().charAt(0);
    }

    /** @return the first row whose initial is the given letter, or -1 */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each bind can cost one pass over the whole list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        // Returned when no row's initial equals section; callers must check for it before using
        // the result as a position.
        return -1;
    }

    static class ViewHolder {
        TextView letterTv;
        TextView nameTv;
        TextView phoneTv;
    }
}
