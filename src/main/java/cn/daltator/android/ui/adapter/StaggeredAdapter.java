/*
 * Shows products in a two-column staggered grid backed by its own product list. The caller fills
 * that list through the add and clear methods, none of which notify the view. Each image view's
 * height is scaled from the product's image size so that the image fits the column width computed
 * once in the constructor. Images load through the supplied ImageFetcher. A tap opens the product
 * screen with the product and with the friend last given to setFriend.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.ui.activity.ProductActivity;
import cn.daltator.android.utils.DisplayHelper;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.NetworkHelper;
import cn.daltator.android.utils.staggeredutil.ImageFetcher;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class StaggeredAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list owned by the adapter. addItem replaces it with the caller's own
     * list, after which the other methods change that list.
     */
    private List<Product> mInfos;
    private ImageFetcher mImageFetcher;
    private int          viewWidth;
    private Friend       friend;

    private DisplayImageOptions imageOptions;

    public StaggeredAdapter(Context context, ImageFetcher imageFetcher) {
        mInfos = new ArrayList<Product>();
        mContext = context;
        mImageFetcher = imageFetcher;
        // Roughly half the window width minus a margin. For example, if the window is 1080 wide
        // and px2dip returns 30, viewWidth is 510. Every image's height is scaled against this
        // value.
        viewWidth = DisplayHelper.getWindowWidth(mContext) / 2 - DisplayHelper.px2dip(mContext, 60.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final Product product = mInfos.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staggered_list, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.main_pic);
            holder.productNameTv = (TextView) convertView.findViewById(R.id.product_name_textview);
            holder.hotImageBtn = (ImageButton) convertView.findViewById(R.id.hot_imagebutton);
            holder.hotCountTv = (TextView) convertView.findViewById(R.id.hot_count_textview);
            holder.priceTextView = (TextView) convertView.findViewById(R.id.price_textview);
            holder.descriptionTv = (TextView) convertView.findViewById(R.id.product_description_textview);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.staggered_list);
            holder.productNameTv.setTypeface(FontsUtils.getTypeface(mContext));
            holder.priceTextView.setTypeface(FontsUtils.getTypeface(mContext));
            holder.descriptionTv.setTypeface(FontsUtils.getTypeface(mContext));
            holder.hotCountTv.setTypeface(FontsUtils.getTypeface(mContext));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 按图片宽高比计算图片控件高度
        float imgWidth = product.getImgWidth();
        int imgHeight = product.getImgHeight();
        // viewWidth is an int divided by a float, so this is float division. With viewWidth 510
        // and a 1020x1500 image, scaleNum is 0.5 and the height is 750. An imgWidth of 0 gives an
        // infinite scale, and the int cast turns that into Integer.MAX_VALUE, or into 0 when
        // imgHeight is also 0.
        float scaleNum = viewWidth / imgWidth;
        int imageViewHeight = (int) (imgHeight * scaleNum);
        // The existing layout params are changed and set back, so only the height varies per
        // product and the width always fills the column.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.height = imageViewHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.setLayoutParams(params);

        holder.productNameTv.setText(product.getName());
        int count = product.getFavorite();
        // Concatenating with an empty string makes the count text. TextView.setText(int) would
        // treat the number as a string resource id.
        holder.hotCountTv.setText(""+count);
        holder.priceTextView.setText("￥"+product.getPrice());
        holder.descriptionTv.setText(product.getBrief());

        //异步加载图片
        mImageFetcher.loadImage(product.getUrl(),holder.imageView);

        //跳转商品界面
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, a toast is shown and the product screen is not opened.
                if (!NetworkHelper.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, ProductActivity.class);
                    intent.putExtra("product", product);
                    // friend is whatever setFriend set last, and is null until then. It is shared
                    // by every product tapped.
                    intent.putExtra("friend",friend);
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list is ignored. Otherwise the products are appended and the new total is
     * logged. The caller must call notifyDataSetChanged to redraw.
     */
    public void addItemLast(List<Product> datas) {

        if (datas != null && datas.size() > 0) {
            mInfos.addAll(datas);
            LogUtils.e("Product数量为：" + mInfos.size());
        }
    }

    /**
     * Each product is inserted at index 0 in turn, so the batch ends up reversed at the top: a, b,
     * c becomes c, b, a followed by the old items. Null entries are skipped, but datas itself must
     * not be null.
     */
    public void addItemTop(List<Product> datas) {
        for (int i = 0; i < datas.size(); i++) {
            Product info = datas.get(i);
            if (info != null) {
                mInfos.add(0, info);
            }
        }
    }

    /**
     * Empties the list, logging the count first. An already empty list is left alone without
     * logging.
     */
    public void clear() {
        if (mInfos.size() > 0) {
            LogUtils.e("Product数量为：" + mInfos.size());
            mInfos.clear();
        }
    }

    /**
     * Replaces the backing list with the caller's list itself rather than a copy. Later calls to
     * addItemLast, addItemTop and clear therefore change the caller's list.
     */
    public void addItem(List<Product> datas) {
        mInfos = datas;
    }

    /**
     * The friend passed with every product tap from now on, whichever row is tapped.
     */
    public void setFriend(Friend _friend){
         friend = _friend;
    }

    /**
     * One instance per inflated row. It is stored in the view's tag so a recycled row skips the
     * view lookups and typeface setup.
     */
    class ViewHolder {
        ImageView   imageView;
        LinearLayout itemLayout;
        TextView    productNameTv       = null;
        ImageButton hotImageBtn         = null;
        TextView    hotCountTv          = null;
        TextView    priceTextView       = null;
        TextView    descriptionTv       = null;
    }

}
