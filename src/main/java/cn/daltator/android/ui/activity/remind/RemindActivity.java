/*
 * Shows the signed-in user's reminders in a swipeable list, with a status line for the loading,
 * error and empty states. The token saved at login is read once in onCreate. Each onResume reloads
 * the list on a background task through RemindService. Tapping delete on a row posts a message to
 * mHandler, which records the row position and starts a DeleteTask; on success that task removes
 * the remind from the shared list and refreshes the adapter. The add button and each row's edit
 * button both open AddRemindActivity; only the edit path passes the remind along.
 */
package cn.daltator.android.ui.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Remind;
import cn.daltator.android.data.module.remind.RemindService;
import cn.daltator.android.ui.widget.view.SwipeItemLayout;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：提醒页面
 */
public class RemindActivity extends Activity {

    @ViewInject(R.id.title_text)
    private TextView tvTitleLabel;//标题
    @ViewInject(R.id.bt_remind_back)
    private ImageButton imgBtBack;//返回按钮

    @ViewInject(R.id.remind_listview)
    private ListView lvRemind;
    @ViewInject(R.id.btn_add_remind)
    private ImageButton btAddRemind;
    /**
     * One view serves as the status line for loading, network error, data error and empty list;
     * each state sets its own text, colour, background and visibility.
     */
    @ViewInject(R.id.tv_remind_text)
    private TextView tvRemindText;

    /**
     * Static, so this list, the adapter and the delete position are shared by every instance of
     * this activity; initData replaces the list and DeleteTask removes from it.
     */
    private static List<Remind> reminds = new ArrayList<Remind>();//提醒集合
    private static RemindAdapter remindAdapter;//提醒适配器对象
    /**
     * Written by mHandler just before a DeleteTask is built, then read once in that task's field
     * initializer.
     */
    private static int deletePosition = 0;//当前选择的删除提醒的集合位置

    private RemindService remindService = new RemindService();
    private SharedPreferences preferences;//share记录登录状态
    /**
     * Empty when no token was saved; it is still sent on every load and delete call.
     */
    private String token;

    /**
     * Only message code 1 is handled; the delete button in each row sends it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The list position arrives in arg1 and must be stored before the task starts.
                    // DeleteTask takes the remind at this position when it is created, so a
                    // second tap before it ends cannot change which row it deletes.
                    deletePosition = msg.arg1;
                    //网络删除
                    new DeleteTask().execute();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind);
        // Injection fills the @ViewInject fields, so it must run after setContentView and before
        // any of those views are used below.
        ViewUtils.inject(this);
        tvTitleLabel.setTypeface(FontsUtils.getTypeface(this));
        tvRemindText.setTypeface(FontsUtils.getTypeface(this));

        //实例化SharedPreference对象，用于保存用户信息
        preferences = getSharedPreferences("login_state", MODE_PRIVATE);
        //获取存储的用户令牌
        token = preferences.getString("token", "");
    }

    /**
     * Reloading on every resume makes reminds added or edited in AddRemindActivity appear when the
     * user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    //初始化数据
    private void initData() {
        //网络访问数据
        new AsyncTask() {
            // Runs on the UI thread before the request, showing the loading text on the purple
            // background.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tvRemindText.setText("加载中,请稍后..");
                tvRemindText.setTextColor(getResources().getColor(R.color.white));
                tvRemindText.setVisibility(View.VISIBLE);
                tvRemindText.setBackgroundDrawable(getResources().getDrawable(R.mipmap.purple_bg));
            }

            // A null result means the request failed; otherwise the map must hold an Integer under
            // "flag", where 1 is a server-side error with its text under "msg".
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                tvRemindText.setVisibility(View.GONE);
                Map<String, Object> objectMap = (Map<String, Object>) o;
                if (objectMap == null) {
                    Toast.makeText(RemindActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    tvRemindText.setText("网络异常，请重试");
                    tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                    tvRemindText.setVisibility(View.VISIBLE);
                    tvRemindText.setBackgroundDrawable(null);
                } else {
                    int flag = (int) objectMap.get("flag");
                    if (flag == 1) {
                        String msg = (String) objectMap.get("msg");
                        Toast.makeText(RemindActivity.this, msg, Toast.LENGTH_SHORT).show();
                        tvRemindText.setText("数据异常，请重试");
                        tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                        tvRemindText.setVisibility(View.VISIBLE);
                        tvRemindText.setBackgroundDrawable(null);
                    } else {
                        // Replaces the shared list, so later deletes work on this result.
                        reminds = (List<Remind>) objectMap.get("reminds");
                        // An empty list shows the empty message and clears the old rows.
                        if (reminds != null && reminds.size() == 0) {
                            // Clearing the adapter removes rows left from an earlier load when the
                            // server now returns none.
                            lvRemind.setAdapter(null);
                            tvRemindText.setText("暂无重要提醒");
                            tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                            tvRemindText.setVisibility(View.VISIBLE);
                            tvRemindText.setBackgroundDrawable(null);
                        } else {
                            // A new adapter is built for each load rather than refreshing the old
                            // one.
                            remindAdapter = new RemindAdapter(RemindActivity.this, reminds);
                            lvRemind.setAdapter(remindAdapter);
                        }
                    }
                }
            }

            // Runs off the UI thread; the returned map is passed to onPostExecute.
            @Override
            protected Object doInBackground(Object[] params) {
                return remindService.getAllReminds(token);
            }
        }.execute();

    }

    @OnClick(R.id.bt_remind_back)
    public void back(View view) {
        this.finish();
    }


    @OnClick(R.id.btn_add_remind)
    public void addRemind(View view) {
        // Starts AddRemindActivity with no "remind" extra, unlike the edit button in each row.
        Intent intent = new Intent(this, AddRemindActivity.class);
        startActivity(intent);
    }

    //内部类适配器
    class RemindAdapter extends BaseAdapter {
        private List<Remind> remindList;
        private Context mContext;

        /**
         * Keeps the caller's list object, so removals from reminds show up here after
         * notifyDataSetChanged.
         */
        public RemindAdapter(Context context, List<Remind> reminds) {
            mContext = context;
            remindList = reminds;
        }

        @Override
        public int getCount() {
            return remindList.size();
        }

        @Override
        public Object getItem(int position) {
            return remindList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //数据集合中获取提醒数据
            final Remind remind = remindList.get(position);
            //动态加载视图
            ViewHolder viewHolder;
            // A fresh row is built only when the list has no view to recycle; recycled rows get
            // their holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                View myContentView = LayoutInflater.from(mContext).inflate(R.layout.remind_item, parent, false);
                View bottomView = LayoutInflater.from(mContext).inflate(R.layout.remind_item_del, parent, false);

                //内容布局中控件
                viewHolder.tvRemindTitle = (TextView) myContentView.findViewById(R.id.tv_item_remind_title);//提醒标题
                viewHolder.tvRemindMarkTime = (TextView) myContentView.findViewById(R.id.tv_item_remind_time);//提醒的时间
                viewHolder.tvRemindStyle = (TextView) myContentView.findViewById(R.id.tv_remind_style);//风格
                viewHolder.tvRemindCycle = (TextView) myContentView.findViewById(R.id.tv_item_remind_cycle);//循环周期
                viewHolder.llRemindLayout = (LinearLayout) myContentView.findViewById(R.id.ll_remind_layout);//选中的布局背景
                viewHolder.tvRemindLabel = (TextView) myContentView.findViewById(R.id.tv_remind_s);//标签“字”

                //bottomView中控件
                viewHolder.delBtn = (Button) bottomView.findViewById(R.id.bt_remind_item_del);
                viewHolder.editBtn = (Button) bottomView.findViewById(R.id.bt_remind_item_edit);

                viewHolder.tvRemindTitle.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.tvRemindMarkTime.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.tvRemindStyle.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.tvRemindCycle.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.delBtn.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.editBtn.setTypeface(FontsUtils.getTypeface(mContext));
                viewHolder.tvRemindLabel.setTypeface(FontsUtils.getTypeface(mContext));

                // The row is a SwipeItemLayout holding the content view over the delete/edit view.
                convertView = new SwipeItemLayout(myContentView, bottomView, null, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //填充数据
            viewHolder.tvRemindTitle.setText(remind.getTitle());
            viewHolder.tvRemindMarkTime.setText(remind.getTime());
            // The style string's first and last characters are dropped, so it must be at least two
            // characters long. The rest is split on commas, and each token is matched exactly
            // against 0, 1, 3, 5 and 7; other tokens are skipped.
            String style = remind.getStyle();
            StringBuffer stringBuffer = new StringBuffer();
            style = style.substring(1,style.length()-1);
            // Example: "[0,3]" gives "0,3", which builds "当天,提前三天"; "[1,7]" gives ",提前一天,提前七天".
            if(style.length()>=1){
                String[] styleArray = style.split(",");
                for(String str:styleArray){
                    if(str.equalsIgnoreCase("0")){
                        stringBuffer.append("当天");
                    }
                    if(str.equalsIgnoreCase("1")){
                        stringBuffer.append(",提前一天");
                    }
                    if(str.equalsIgnoreCase("3")){
                        stringBuffer.append(",提前三天");
                    }
                    if(str.equalsIgnoreCase("5")){
                        stringBuffer.append(",提前五天");
                    }
                    if(str.equalsIgnoreCase("7")){
                        stringBuffer.append(",提前七天");
                    }
                }
            }

            // Every label except "当天" starts with a comma, so a buffer that doesn't begin with
            // "当天" begins with a comma, and it is stripped below; "[1,7]" thus shows "提前一天,提前七天".
            String firstChar = stringBuffer.length() > 0 ? stringBuffer.substring(0,1) : "";
            if(firstChar.equalsIgnoreCase(",")){
                viewHolder.tvRemindStyle.setText(stringBuffer.substring(1,stringBuffer.length()).toString());
            }else{
                viewHolder.tvRemindStyle.setText(stringBuffer.toString().trim());
            }

            // The cycle is a numeric string; 1 shows once-only and 2 shows yearly.
            int cycleVal = Integer.parseInt(remind.getCycle());
            if(cycleVal == 1){
                viewHolder.tvRemindCycle.setText("仅一次");
            }else if(cycleVal == 2){
                viewHolder.tvRemindCycle.setText("每年循环");
            }
            //删除事件
            viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row position travels in arg1 so the handler knows which remind to
                    // delete.
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                }
            });

            //编辑事件
            viewHolder.editBtn
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The same screen used for adding is opened in edit mode by passing
                            // this row's remind under the "remind" key.
                            Intent intent = new Intent(RemindActivity.this, AddRemindActivity.class);
                            intent.putExtra("remind", remind);
                            mContext.startActivity(intent);
                        }
                    });

            return convertView;

        }

        /**
         * Held in the row's tag so recycled rows skip findViewById and the typeface setup.
         */
        class ViewHolder {
            TextView tvRemindTitle;//提醒标题
            TextView tvRemindMarkTime;//提醒的时间
            TextView tvRemindStyle;//风格
            TextView tvRemindCycle;//循环周期
            TextView tvRemindLabel;//标签“字”
            LinearLayout llRemindLayout;//选中的布局背景

            Button delBtn;
            Button editBtn;
        }
    }


    /**
     * Shows the loading state, asks the server to delete the remind, then updates the shared list
     * and the adapter from the result.
     */
    class DeleteTask extends AsyncTask {
        /**
         * Captured when the task is created, so a later change to deletePosition or the list order
         * doesn't change which remind this task deletes.
         */
        private final Remind remind = reminds.get(deletePosition);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvRemindText.setText("加载中,请稍后..");
            tvRemindText.setTextColor(getResources().getColor(R.color.white));
            tvRemindText.setVisibility(View.VISIBLE);
            tvRemindText.setBackgroundDrawable(getResources().getDrawable(R.mipmap.purple_bg));
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            tvRemindText.setVisibility(View.GONE);
            Map<String, Object> objectMap = (Map<String, Object>) o;
            if (objectMap == null) {
                Toast.makeText(RemindActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                tvRemindText.setText("网络异常，请重试");
                tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                tvRemindText.setVisibility(View.VISIBLE);
                tvRemindText.setBackgroundDrawable(null);
            } else {
                int flag = (int) objectMap.get("flag");
                // A flag of 1 keeps the row in the list and shows the server's message.
                if (flag == 1) {
                    String msg = (String) objectMap.get("msg");
                    Toast.makeText(RemindActivity.this, msg, Toast.LENGTH_SHORT).show();
                    tvRemindText.setText("网络异常，请重试");
                    tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                    tvRemindText.setVisibility(View.VISIBLE);
                    tvRemindText.setBackgroundDrawable(null);
                } else {
                    // Removing by object rather than by index takes out the first element equal to
                    // the captured remind, even if the rows have moved since the tap.
                    reminds.remove(remind);
                    remindAdapter.notifyDataSetChanged();
                    // After the last row is deleted, the empty message is shown; the adapter stays
                    // set, now with no rows.
                    if (reminds.size() == 0) {
                        tvRemindText.setText("暂无重要提醒");
                        tvRemindText.setTextColor(getResources().getColor(R.color.theme_purple));
                        tvRemindText.setVisibility(View.VISIBLE);
                        tvRemindText.setBackgroundDrawable(null);
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the remind's id and the user's token are sent to the service.
            return remindService.delRemind(token, remind.getRid());
        }
    }
}
