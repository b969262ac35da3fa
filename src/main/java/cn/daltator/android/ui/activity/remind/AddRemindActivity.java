/*
 * Lets the user create a remind, or edit one passed in through the launching intent, and sends it
 * to RemindService with the stored login token. onCreate reads the token and, in edit mode, calls
 * initView to fill the form and seed the shared fields paramsDate, paramsStyle and
 * defaultRecycleValue and the style flags. Three bottom dialogs pick the date, the cycle and the
 * style. Each writes the server value into those fields and the readable text into the form. The
 * right button checks the five fields in turn, then runs processAddRemind or processSaveRemind, an
 * AsyncTask that shows a loading dialog, calls the service off the main thread and finishes the
 * activity on success.
 */
package cn.daltator.android.ui.activity.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Remind;
import cn.daltator.android.data.module.remind.RemindService;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.wheelview.ScreenInfo;
import cn.daltator.android.ui.widget.wheelview.WheelMain;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Map;

/**
 * @desc 添加事件或者编辑事件的界面
 */
public class AddRemindActivity extends Activity {
    /**
     * Kept from onCreate only to read the "remind" extra.
     */
    private Intent intent;
    private SharedPreferences preferences;
    /**
     * Read from the "login_state" preferences, or an empty string when no token is stored, and
     * passed to both the add and the edit service calls.
     */
    private String token;

    private RemindService remindService = new RemindService();

    @ViewInject(R.id.et_add_remind_name) private EditText etAddRemindName;
    @ViewInject(R.id.et_add_remind_time)private EditText etAddRemindTime;
    @ViewInject(R.id.et_add_remind_style)private EditText etAddRemindStyle;
    @ViewInject(R.id.et_add_remind_recycle)private EditText etAddRemindRecycle;
    @ViewInject(R.id.et_add_remind_remarks)private EditText etAddRemindRemarks;
    @ViewInject(R.id.remind_title_text)private TextView tvRemindTitleText;
    @ViewInject(R.id.remind_button_right) private Button addBtn;
    @ViewInject(R.id.remingd_button_left) private ImageButton btnBack;

    private String paramsDate;  //需要传入服务器的时间参数
    private WheelMain wheelMain;
    private String paramsStyle;  //需要传入服务器的提醒方式

    /**
     * Cycle code sent to the server as a string: 1 means "仅一次" and 2 means "每年循环". It starts at 1
     * so a new remind's cycle dialog preselects "仅一次", but the cycle field stays empty until that
     * dialog is confirmed, so addRemind still asks for it.
     */
    private int defaultRecycleValue = 1;
    /**
     * Non-null means edit mode. addRemind then picks processSaveRemind, which changes this object
     * in place.
     */
    private Remind mRemind;

    /**
     * Number of style options currently chosen, which the row handlers keep at no more than two.
     * It starts at 1 because isCurrent starts true, the same state the style dialog's cancel
     * button restores.
     */
    private int count = 1;
    private boolean isCurrent = true;
    private boolean isThree = false;
    private boolean isFive = false;
    private boolean isSeven = false;
    /**
     * Set once "只能选择两项" has been shown, so repeated taps on a full selection don't stack toasts.
     * Any deselect or cancel clears it.
     */
    private boolean isAlertToast = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remind);
        ViewUtils.inject(this);
        preferences = getSharedPreferences("login_state",MODE_PRIVATE);
        token = preferences.getString("token","");
        intent = getIntent();
        initFont();
        // getSerializableExtra returns null when the key is absent, so launching without the extra
        // opens the screen in add mode.
        mRemind = (Remind) intent.getSerializableExtra("remind");
        if(mRemind != null) {
            initView(mRemind);
        }
    }



    /**
     * Fills the form from an existing remind. It also seeds paramsDate, paramsStyle and
     * defaultRecycleValue so that an untouched field is saved with its original value.
     */
    private void initView(Remind remind){
        mRemind = remind;
        addBtn.setText("保存");
        etAddRemindName.setText(remind.getTitle());
        // Shows the stored readable time, while paramsDate keeps the server form that is sent back
        // on save.
        etAddRemindTime.setText(remind.getTime());
        paramsDate = remind.getParamDate();
        String style = remind.getStyle();

        StringBuffer stringBuffer = new StringBuffer();
        // Drops the first and last character, so a stored style of [0,3] becomes 0,3. The style
        // must be at least two characters long or substring throws.
        style = style.substring(1,style.length()-1);
        paramsStyle = style;
        if(style.length() >= 1) {
            String[] strings = style.split(",");
            // The style dialog's flags and count follow the stored codes.
            isCurrent = false;
            count = 0;
            // For codes 0 and 3 the text becomes "当天,提前三天", with isCurrent and isThree set and
            // count 2. For 1 and 3 it becomes ",提前一天,提前三天", with isCurrent false and count 1.
            for(String s:strings) {
                if(s.equalsIgnoreCase("0")) {
                    stringBuffer.append("当天");
                    isCurrent = true;
                    count++;
                }
                // Code 1 is shown but sets no flag and adds nothing to count. The style dialog
                // therefore shows it unchecked, and confirming that dialog rebuilds paramsStyle
                // without it.
                if(s.equalsIgnoreCase("1")) {
                    stringBuffer.append(",提前一天");
                }
                if(s.equalsIgnoreCase("3")) {
                    stringBuffer.append(",提前三天");
                    isThree = true;
                    count++;
                }
                if(s.equalsIgnoreCase("5")) {
                    stringBuffer.append(",提前五天");
                    isFive = true;
                    count++;
                }
                if(s.equalsIgnoreCase("7")) {
                    stringBuffer.append(",提前七天");
                    isSeven = true;
                    count++;
                }
            }
        }


        // Every label except "当天" starts with a comma, so the comma is removed when the first code
        // isn't 0.
        if (stringBuffer.substring(0, 1).equalsIgnoreCase(",")) {
            etAddRemindStyle.setText(stringBuffer.substring(1, stringBuffer.length()).toString());
        } else {
            etAddRemindStyle.setText(stringBuffer.toString().trim());
        }

        // Cycle 1 shows "仅一次" and 2 shows "每年循环". Any other number leaves the field empty, and
        // addRemind then rejects it. Storing cycle lets the cycle dialog preselect the matching box.
        int cycle = Integer.parseInt(remind.getCycle());
        if(cycle == 1) {
            etAddRemindRecycle.setText("仅一次");
        } else if(cycle == 2) {
            etAddRemindRecycle.setText("每年循环");
        }

        defaultRecycleValue = cycle;
        String desc = remind.getDescription();
        // An empty description leaves the remarks field blank, and addRemind then asks for a
        // remark before saving.
        if(desc != null && !"".equalsIgnoreCase(desc)) {
            etAddRemindRemarks.setText(desc);
        }

    }

    /**
     * Applies the same typeface to the five form fields, the right button and the title. The
     * typeface is looked up once for each view.
     */
    private void initFont() {
        etAddRemindName.setTypeface(FontsUtils.getTypeface(this));
        etAddRemindTime.setTypeface(FontsUtils.getTypeface(this));
        etAddRemindStyle.setTypeface(FontsUtils.getTypeface(this));
        etAddRemindRecycle.setTypeface(FontsUtils.getTypeface(this));
        etAddRemindRemarks.setTypeface(FontsUtils.getTypeface(this));
        addBtn.setTypeface(FontsUtils.getTypeface(this));
        tvRemindTitleText.setTypeface(FontsUtils.getTypeface(this));
    }


    /**
     * 返回
     * @param view
     */
    @OnClick(R.id.remingd_button_left)
    public void back(View view) {
        finish();
    }

    /**
     * 添加事件
     * @param view
     */
    @OnClick(R.id.remind_button_right)
    public void addRemind(View view) {
        // The checks run in screen order, and the first empty field shows its toast and stops the
        // rest. trim makes a field holding only spaces count as empty, and remarks are required
        // like the other fields.
        if(etAddRemindName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddRemindActivity.this,"请添加提醒名称",Toast.LENGTH_SHORT).show();
        }
        else if(etAddRemindTime.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddRemindActivity.this,"请设置事件时间",Toast.LENGTH_SHORT).show();
        }
        else if(etAddRemindStyle.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddRemindActivity.this,"请设置提醒方式",Toast.LENGTH_SHORT).show();
        }
        else if(etAddRemindRecycle.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddRemindActivity.this,"请设置循环方式",Toast.LENGTH_SHORT).show();
        }
        else if(etAddRemindRemarks.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(AddRemindActivity.this,"请添加备注",Toast.LENGTH_SHORT).show();
        }
        else {
            // The request body is the same in both branches. Only the target object and the
            // service call differ.
            if(mRemind == null) {
                processAddRemind();
            } else {
                processSaveRemind();
            }

        }
    }

    /**
     * Copies the form values onto mRemind before the request starts. The time field gets
     * paramsDate, the server form, not the text shown on screen.
     */
    private void processSaveRemind() {
        String paramsName = etAddRemindName.getText().toString().trim();
        String remarks = etAddRemindRemarks.getText().toString().trim();
        // mRemind is changed before the request runs. After a network error or a flag of 1 the
        // object keeps the edited values, and a retry sends them again.
        mRemind.setTitle(paramsName);
        mRemind.setTime(paramsDate);
        mRemind.setStyle(paramsStyle);
        mRemind.setCycle(String.valueOf(defaultRecycleValue));
        mRemind.setDescription(remarks);
        // A raw AsyncTask, so the service result arrives as Object and is cast back to a Map in
        // onPostExecute.
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogManager.showLoading(AddRemindActivity.this,"正在加载...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogManager.dimissDialog();
                // A null result from editRemind is reported as a network error, and the screen
                // stays open.
                Map<String, Object> objectMap = (Map<String, Object>) o;
                if(objectMap == null) {
                    Toast.makeText(AddRemindActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT).show();
                }
                else {
                    // A flag of 1 means the server refused and its msg is shown. Any other flag
                    // counts as success and closes the screen. The unboxing requires the map to
                    // hold a flag.
                    if((Integer)objectMap.get("flag") == 1) {
                        String msg = (String) objectMap.get("msg");
                        Toast.makeText(AddRemindActivity.this,msg,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddRemindActivity.this,"事件保存成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }

            @Override
            protected Object doInBackground(Object... params) {
                // Runs on a background thread and reads token and mRemind there, after the fields
                // were copied on the main thread.
                return remindService.editRemind(token, mRemind);
            }
        }.execute();
    }

    /**
     * 处理添加事件逻辑
     */
    private void processAddRemind() {
        // Declared final so the anonymous task can use it in doInBackground.
        final Remind remind = new Remind();
        String paramsName = etAddRemindName.getText().toString().trim();
        String remarks = etAddRemindRemarks.getText().toString().trim();
        remind.setTitle(paramsName);
        remind.setTime(paramsDate);
        remind.setStyle(paramsStyle);
        remind.setCycle(String.valueOf(defaultRecycleValue));
        remind.setDescription(remarks);
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogManager.showLoading(AddRemindActivity.this,"正在加载...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogManager.dimissDialog();
                Map<String,Object> objectMap = (Map<String, Object>) o;
                if(objectMap == null) {
                    // Same outcome handling as processSaveRemind, but the network error text comes
                    // from a string resource.
                    Toast.makeText(AddRemindActivity.this,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                }
                else {
                    if((Integer)objectMap.get("flag") == 1) {
                        String msg = (String) objectMap.get("msg");
                        Toast.makeText(AddRemindActivity.this,msg,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddRemindActivity.this,"事件添加成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }
            @Override
            protected Object doInBackground(Object... params) {
                return remindService.addRemind(token, remind);
            }
        }.execute();


    }

    /**
     * 选择提醒时间
     * @param view
     */
    @OnClick(R.id.et_add_remind_time)
    public void chooseRemindTime(View view) {
        // The dialog is shown before its window content is set. AlertDialog installs its own
        // layout when first shown, so setting the picker layout afterwards keeps it from being
        // replaced.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddRemindActivity.this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View timepickerview = LayoutInflater.from(AddRemindActivity.this).inflate(R.layout.selectbirthday, null);
        // Stretches the picker to the full display width so the bottom dialog spans the screen.
        timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // The wheels start on today. Calendar.MONTH is zero-based and is passed to setTime
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.setTime(this, year, month, day);
        dialog.getWindow().setContentView(timepickerview);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final Button btn = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        final Button btnCancel = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);
        btn.setTypeface(FontsUtils.getTypeface(AddRemindActivity.this));
        btnCancel.setTypeface(FontsUtils.getTypeface(AddRemindActivity.this));
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                // WheelMain.type is static and selects lunar (1) or solar (0). For any other value
                // the dialog closes and paramsDate is left as it was.
                if (WheelMain.type == 1) {
                    sb.append(1);
                    // paramsDate is a type digit followed by year, month and day, each of the
                    // last two padded to two digits. With type 1 and 1990/5/3 the result is
                    // "119900503". With type 0 the same date gives "019900503".
                    sb.append(String.format("%d%02d%02d",
                            wheelMain.getYear(), wheelMain.getMonth(), wheelMain.getDay()));
                    paramsDate = sb.toString();
                    etAddRemindTime.setText("农历" + wheelMain.getLunarTime());
                } else if (WheelMain.type == 0) {
                    sb.append(0);
                    sb.append(String.format("%d%02d%02d",
                            wheelMain.getYear(), wheelMain.getMonth(), wheelMain.getDay()));
                    paramsDate = sb.toString();
                    etAddRemindTime.setText("公历" + wheelMain.getSolarTime());
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.et_add_remind_recycle)
    public void chooseSycle(View view) {
        // Uses the same show-then-replace-content pattern as the time picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddRemindActivity.this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View layout = LayoutInflater.from(AddRemindActivity.this).inflate(R.layout.remind_choose_cycle,null);
        dialog.getWindow().setContentView(layout);
        RelativeLayout rl_once_layout = (RelativeLayout) layout.findViewById(R.id.rl_once_layout);
        RelativeLayout rl_year_layout = (RelativeLayout) layout.findViewById(R.id.rl_year_layout);
        final CheckBox checkbox_once = (CheckBox) layout.findViewById(R.id.checkbox_once);
        final CheckBox checkbox_year = (CheckBox) layout.findViewById(R.id.checkbox_year);
        Button btn_choose_cycle_cancel = (Button) layout.findViewById(R.id.btn_choose_cycle_cancel);
        Button btn_choose_cycle_sure = (Button) layout.findViewById(R.id.btn_choose_cycle_sure);
        // With back and outside taps disabled, the dialog can close only through cancel or
        // confirm, so cancel's restore of defaultRecycleValue can't be skipped.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Only values 1 and 2 preselect a box. Any other stored cycle opens with both unchecked.
        if(defaultRecycleValue == 1) {
            checkbox_once.setChecked(true);
        } else if(defaultRecycleValue == 2) {
            checkbox_year.setChecked(true);
        }
        dialog.show();
        // Snapshot of the value on opening, used by cancel to undo row taps.
        final int shownRecycleValue = defaultRecycleValue;
        rl_once_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap sets defaultRecycleValue at once. The confirm button only updates the
                // field's label, and cancel puts back the value the dialog opened with.
                checkbox_once.setChecked(true);
                checkbox_year.setChecked(false);
                defaultRecycleValue = 1;
            }
        });

        rl_year_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox_once.setChecked(false);
                checkbox_year.setChecked(true);
                defaultRecycleValue = 2;
            }
        });


        btn_choose_cycle_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultRecycleValue = shownRecycleValue;
                dialog.dismiss();
            }
        });


        // Values other than 1 and 2 leave the field text unchanged.
        btn_choose_cycle_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(defaultRecycleValue == 1) {
                    etAddRemindRecycle.setText("仅一次");
                } else if(defaultRecycleValue == 2) {
                    etAddRemindRecycle.setText("每年循环");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择提醒方式
     * @param view
     */
    @OnClick(R.id.et_add_remind_style)
    public void chooseRemindStyle(View view) {
        // Uses the same show-then-replace-content pattern as the time picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddRemindActivity.this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View layout = LayoutInflater.from(AddRemindActivity.this).inflate(R.layout.remind_choose_style,null);
        dialog.getWindow().setContentView(layout);
        RelativeLayout rl_current_layout = (RelativeLayout) layout.findViewById(R.id.rl_current_layout);
        RelativeLayout rl_three_layout = (RelativeLayout) layout.findViewById(R.id.rl_three_layout);
        RelativeLayout rl_five_layout = (RelativeLayout) layout.findViewById(R.id.rl_five_layout);
        RelativeLayout rl_seven_layout = (RelativeLayout) layout.findViewById(R.id.rl_seven_layout);
        final CheckBox checkbox_current = (CheckBox) layout.findViewById(R.id.checkbox_current);
        final CheckBox checkbox_three = (CheckBox) layout.findViewById(R.id.checkbox_three);
        final CheckBox checkbox_five = (CheckBox) layout.findViewById(R.id.checkbox_five);
        final CheckBox checkbox_seven = (CheckBox) layout.findViewById(R.id.checkbox_seven);
        final Button cacel = (Button) layout.findViewById(R.id.btn_choose_cancel);
        final Button sure = (Button) layout.findViewById(R.id.btn_choose_sure);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The dialog closes only through cancel or confirm, so the cancel reset below always runs
        // when the user backs out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The flags are fields, so each opening shows the choices left by initView, earlier row
        // taps or the last cancel.
        if(isCurrent) {
            checkbox_current.setChecked(true);
        }
        if(isThree) {
            checkbox_three.setChecked(true);
        }
        if(isFive) {
            checkbox_five.setChecked(true);
        }
        if(isSeven) {
            checkbox_seven.setChecked(true);
        }
        dialog.show();

        // Each row toggles its own flag and box and keeps count in step. If count is 2 with
        // current and three chosen, tapping five shows the toast once and checks nothing. Tapping
        // three then unchecks it, drops count to 1 and allows the toast again.
        rl_current_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isCurrent) {
                    if(count == 2) {
                        if(!isAlertToast) {
                            Toast.makeText(AddRemindActivity.this, "只能选择两项", Toast.LENGTH_SHORT).show();
                            isAlertToast = true;

                        }
                    } else {
                        checkbox_current.setChecked(true);
                        isCurrent = true;
                        count++;
                    }
                } else {
                    checkbox_current.setChecked(false);
                    isCurrent = false;
                    count--;
                    isAlertToast = false;
                }


            }
        });



        // Follows the same limit-of-two rules as the current row.
        rl_three_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isThree) {
                    if(count == 2) {
                        if(!isAlertToast) {
                            Toast.makeText(AddRemindActivity.this, "只能选择两项", Toast.LENGTH_SHORT).show();
                            isAlertToast = true;
                        }
                    } else {
                        checkbox_three.setChecked(true);
                        isThree = true;
                        count++;
                    }
                } else {
                    checkbox_three.setChecked(false);
                    isThree = false;
                    count--;
                    isAlertToast = false;
                }

            }
        });



        // Follows the same limit-of-two rules as the current row.
        rl_five_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFive) {
                    if(count == 2) {
                        if(!isAlertToast) {
                            Toast.makeText(AddRemindActivity.this, "只能选择两项", Toast.LENGTH_SHORT).show();
                            isAlertToast = true;
                        }
                    } else {
                        checkbox_five.setChecked(true);
                        isFive = true;
                        count++;
                    }
                } else {
                    checkbox_five.setChecked(false);
                    isFive = false;
                    count--;
                    isAlertToast = false;
                }

            }
        });


        // Follows the same limit-of-two rules as the current row.
        rl_seven_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSeven) {
                    if(count == 2) {
                        if(!isAlertToast) {
                            Toast.makeText(AddRemindActivity.this, "只能选择两项", Toast.LENGTH_SHORT).show();
                            isAlertToast = true;
                        }
                    } else {
                        checkbox_seven.setChecked(true);
                        isSeven = true;
                        count++;
                    }
                } else {
                    checkbox_seven.setChecked(false);
                    isSeven = false;
                    count--;
                    isAlertToast = false;
                }

            }
        });



        // Cancel restores the default state of only "当日" chosen, whatever was chosen before the
        // dialog opened. paramsStyle and the field text keep their earlier values.
        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSeven = false;
                isFive = false;
                isThree = false;
                isCurrent = true;
                count = 1;
                isAlertToast = false;
                dialog.dismiss();
            }
        });

        // A new pair of builders is made for each opening. The dialog closes on the first confirm
        // that finds a checked box, so they are never appended twice, and a confirm with nothing
        // checked appends nothing.
        final StringBuilder stringBuilder = new StringBuilder();
        final StringBuilder paramsString = new StringBuilder();

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are added in the fixed order current, three, five, seven, whatever the
                // tap order. With current and five checked, the text is "当日,提前五天" and the server
                // value is "0,5".
                if(checkbox_current.isChecked()) {
                    stringBuilder.append("当日");
                    paramsString.append("0");
                }

                if(checkbox_three.isChecked()) {
                    stringBuilder.append(",提前三天");
                    paramsString.append(",3");
                }

                if(checkbox_five.isChecked()) {
                    stringBuilder.append(",提前五天");
                    paramsString.append(",5");
                }

                if(checkbox_seven.isChecked()) {
                    stringBuilder.append(",提前一周");
                    paramsString.append(",7");

                }

                // Both builders are filled together, so checking one length covers both.
                if(stringBuilder.length() == 0) {
                    Toast.makeText(AddRemindActivity.this,"请选择提醒方式",Toast.LENGTH_SHORT).show();
                } else {
                    // Without current the builders start with a comma, which is removed. With
                    // three and seven checked the field shows "提前三天,提前一周" and paramsStyle becomes
                    // "3,7".
                    String start = stringBuilder.substring(0, 1);
                    if (paramsString.substring(0, 1).equalsIgnoreCase(",")) {
                            paramsStyle = paramsString.substring(1, paramsString.length()).toString();
                    } else {
                        paramsStyle = paramsString.toString();
                    }

                    if (start.equalsIgnoreCase(",")) {
                        etAddRemindStyle.setText(stringBuilder.substring(1, stringBuilder.length()).toString());
                    } else {
                        etAddRemindStyle.setText(stringBuilder.toString());
                    }
                    dialog.dismiss();
                }
            }
        });
    }

}
