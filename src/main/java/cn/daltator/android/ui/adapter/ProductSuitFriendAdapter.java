/*
 * Lists friends so the user can choose who receives a given product, showing each friend's name
 * with an icon chosen by type. The product passed to the constructor is the same for every row.
 * Tapping anywhere on a row opens the purchase screen with both that product and the tapped
 * friend.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.ui.activity.order.PresentPurchaseActivity;
import cn.daltator.android.utils.FontsUtils;

import java.util.List;

//为商品选择送礼好友的列表Adapter
public class ProductSuitFriendAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The product being given. It is fixed at construction and sent unchanged from every row's
     * click.
     */
    private Product mProduct;
    /**
     * The caller's list as passed in. getCount, getItem and getView read it directly.
     */
    private List<Friend> friendLists;


    public ProductSuitFriendAdapter(Context _context,List<Friend> _friendlist, final Product product){
        this.mContext = _context;
        friendLists = _friendlist;
        mProduct = product;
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
        // The id is the position, so ids do not stay with a friend when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is available, so every property below must
        // be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_suit_friend_item, parent, false);
        }

        final Friend friend = friendLists.get(position);

        TextView nameTv = (TextView) convertView.findViewById(R.id.friend_name_textview);
        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_suit_friend_item_layout);

        nameTv.setTypeface(FontsUtils.getTypeface(mContext));

        final ImageButton giftImageBtn = (ImageButton) convertView.findViewById(R.id.icon_gift_imageBtn);
        ImageView vipImageView = (ImageView) convertView.findViewById(R.id.imageview_vip);

        // Type 0 gets the common-friend icon and white name text; other types get the layout's
        // guiren icon back, which a recycled row may have lost.
        if(friend.getType() == 0){
            vipImageView.setImageResource(R.mipmap.icon_common_friend);
            nameTv.setTextColor(Color.parseColor("#ffffffff"));
        } else {
            vipImageView.setImageResource(R.mipmap.avatar_guiren);
        }
        nameTv.setText(friend.getName());

        //跳转到购买界面
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PresentPurchaseActivity.class);
                //传递过去product、friend信息
                intent.putExtra("product", mProduct);
                // The extra keys "product" and "friend" are what the purchase screen receives.
                intent.putExtra("friend", friend);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
