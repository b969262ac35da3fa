/*
 * Shows and edits one friend's profile. onCreate takes a Friend from the launching Intent and
 * reads the saved login token. It then loads the picker option lists, fetches the full record in
 * the background and fills the form. The field editors (name screen, gender, birthday, business,
 * grade, city and relation dialogs) write straight into the shared friend object and its text
 * field. sureEdit sends that object back to the server, while setVip flips the friend's type. Both
 * close the screen once the result toast is shown.
 */
package cn.daltator.android.ui.activity.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.ui.activity.EditNameActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.CityPicker;
import cn.daltator.android.ui.widget.view.CustomNumberPicker;
import cn.daltator.android.ui.widget.wheelview.ScreenInfo;
import cn.daltator.android.ui.widget.wheelview.WheelMain;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.Map;

public class EditFriendInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Dialog selectors passed to alertDialog; they only decide which text field and which Friend
     * setter receive the chosen option.
     */
    private static int RELATION_VALUE = 1;
    private static int GRADE_VALUE = 2;
    private static int BUSINESS_VALUE = 3;
    /**
     * Request code for the name-editing screen, matched again in onActivityResult.
     */
    public static int EDIT_NAME = 0;
    @ViewInject(R.id.title_friend_name_tv)
    private TextView tvTitle;
    @ViewInject(R.id.bt_edit_friend_back)
    private ImageButton imgBtBack;
    @ViewInject(R.id.et_friend_name)
    private EditText etName;
    @ViewInject(R.id.et_friend_gender)
    private EditText etGender;
    @ViewInject(R.id.et_friend_birthday)
    private EditText etBirthday;
    @ViewInject(R.id.et_friend_business)
    private EditText etBusiness;
    @ViewInject(R.id.et_friend_grade)
    private EditText etGrade;
    @ViewInject(R.id.et_friend_city)
    private EditText etCity;
    @ViewInject(R.id.et_friend_address)
    private EditText etAddress;
    @ViewInject(R.id.et_friend_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_friend_relative)
    private EditText etRelative;
    @ViewInject(R.id.eidt_friend_logo)
    private ImageView friendLogo;
    @ViewInject(R.id.bt_set_vip)
    private Button btSetVip;
    @ViewInject(R.id.bt_sure_edit)
    private Button btSureModify;
    @ViewInject(R.id.tv_edit_friend_progress)
    private TextView tvProgress;
    @ViewInject(R.id.et_story_with)
    private EditText etStoryWithText;
    @ViewInject(R.id.tv_name_label)
    private TextView tvNameLabel;
    @ViewInject(R.id.tv_gender_label)
    private TextView tvGenderLabel;
    @ViewInject(R.id.tv_birthday_label)
    private TextView tvBirthdayLabel;
    @ViewInject(R.id.tv_business_label)
    private TextView tvBusinessLabel;
    @ViewInject(R.id.tv_grade_label)
    private TextView tvGradeLabel;
    @ViewInject(R.id.tv_city_label)
    private TextView tvCityLabel;
    @ViewInject(R.id.tv_address_label)
    private TextView tvAddressLabel;
    @ViewInject(R.id.tv_phone_label)
    private TextView tvPhoneLabel;
    @ViewInject(R.id.tv_relation_label)
    private TextView tvRelationLabel;
    @ViewInject(R.id.tv_story_with)
    private TextView tvStoryWithLabel;
    /**
     * Starts as the friend passed in the Intent and is replaced by the server copy when loading
     * succeeds; every editor and both save tasks read or write this object.
     */
    private Friend friend;
    /**
     * Option lists for the business, grade and relation pickers, split on commas from locally
     * stored category strings in initData.
     */
    private String[] business;
    private String[] grade;
    private String[] relation;
    private SharedPreferences preferences;
    private AppService appService = new AppService();
    /**
     * Login token read from SharedPreferences; an empty string is used if none was saved.
     */
    private String token;
    /**
     * Profile completeness score, shown as count * 10 percent. It starts at 2 and initView adds
     * one for each filled field.
     */
    private int count = 2;
    private WheelMain wheelMain;
    private FriendService friendService = new FriendService();
    /**
     * Fetches the full friend record using the passed friend's pid; an AsyncTask runs only once,
     * so this field instance is started only from initData.
     */
    private AsyncTask friendInfoAsyncTask = new AsyncTask() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogManager.showLoading(EditFriendInfoActivity.this, "正在加载好友信息...");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            DialogManager.dimissDialog();
            Map<String, Object> objectMap = (Map<String, Object>) o;
            // A null map stands for a failed request: a toast is shown and the form stays
            // unfilled.
            if (objectMap == null) {
                Toast.makeText(EditFriendInfoActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT)
                        .show();
            } else {
                int flag = (int) objectMap.get("flag");
                // flag 1 marks a server-side failure whose message is shown; any other flag is
                // treated as success and the returned friend replaces the current one.
                if (flag == 1) {
                    String msg = (String) objectMap.get("msg");
                    Toast.makeText(EditFriendInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    friend = (Friend) objectMap.get("friend");
                    // The form is filled only after the server record arrives, so initView never
                    // works on the partial object from the Intent.
                    initView();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return friendService.getFriendInfo(token, friend.getPid());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_friend_info);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Setup below runs only when a Friend came with the Intent; without one, no data is loaded
        // and no click handler is attached, not even on the back button.
        if (intent != null) {
            friend = (Friend) intent.getSerializableExtra("data");
        }
        if (friend != null) {
            preferences = getSharedPreferences("login_state", Context.MODE_PRIVATE);
            token = preferences.getString("token", "");
            initData();
            initFont();
            initEvent();
        }

    }

    /**
     * Applies the shared custom typeface to every title, label, field and button on the form.
     */
    private void initFont() {
        tvTitle.setTypeface(FontsUtils.getTypeface(this));
        etName.setTypeface(FontsUtils.getTypeface(this));
        etGender.setTypeface(FontsUtils.getTypeface(this));
        etBirthday.setTypeface(FontsUtils.getTypeface(this));
        etBusiness.setTypeface(FontsUtils.getTypeface(this));
        etGrade.setTypeface(FontsUtils.getTypeface(this));
        etCity.setTypeface(FontsUtils.getTypeface(this));
        etAddress.setTypeface(FontsUtils.getTypeface(this));
        etPhone.setTypeface(FontsUtils.getTypeface(this));
        etRelative.setTypeface(FontsUtils.getTypeface(this));
        btSureModify.setTypeface(FontsUtils.getTypeface(this));
        btSetVip.setTypeface(FontsUtils.getTypeface(this));
        tvNameLabel.setTypeface(FontsUtils.getTypeface(this));
        tvGenderLabel.setTypeface(FontsUtils.getTypeface(this));
        tvBirthdayLabel.setTypeface(FontsUtils.getTypeface(this));
        tvBusinessLabel.setTypeface(FontsUtils.getTypeface(this));
        tvGradeLabel.setTypeface(FontsUtils.getTypeface(this));
        tvCityLabel.setTypeface(FontsUtils.getTypeface(this));
        tvAddressLabel.setTypeface(FontsUtils.getTypeface(this));
        tvPhoneLabel.setTypeface(FontsUtils.getTypeface(this));
        tvRelationLabel.setTypeface(FontsUtils.getTypeface(this));
        etStoryWithText.setTypeface(FontsUtils.getTypeface(this));
        tvStoryWithLabel.setTypeface(FontsUtils.getTypeface(this));
    }

    private void initData() {
        // Each category arrives as one comma-separated string, and every entry becomes one picker
        // row.
        business = appService.getCategoryFromLocal("business").split(",");
        grade = appService.getCategoryFromLocal("grade").split(",");
        relation = appService.getCategoryFromLocal("population").split(",");
        friendInfoAsyncTask.execute();
    }

    /**
     * The name, gender, birthday, business, grade, city and relation fields open editors on click
     * rather than taking typed text. Address and story are not registered here and are read as
     * typed in sureEdit.
     */
    private void initEvent() {
        etName.setOnClickListener(this);
        etGender.setOnClickListener(this);
        etBirthday.setOnClickListener(this);
        etBusiness.setOnClickListener(this);
        etGrade.setOnClickListener(this);
        etCity.setOnClickListener(this);
        etRelative.setOnClickListener(this);
        btSetVip.setOnClickListener(this);
        btSureModify.setOnClickListener(this);
        imgBtBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the form from the loaded friend and computes the completeness shown in tvProgress.
     */
    private void initView() {
        String typeLabel = "";
        // Type 1 is shown with the VIP label, avatar and a button offering to demote; any other
        // type gets the friend label and a button offering to promote.
        if (friend.getType() == 1) {
            typeLabel = "贵人";
        } else {
            typeLabel = "好友";
        }
        tvTitle.setText(friend.getName() + "（" + typeLabel + "）");
        if (friend.getType() == 0) {
            friendLogo.setImageDrawable(getResources().getDrawable(R.mipmap.avatar_friend));
        } else {
            friendLogo.setImageDrawable(getResources().getDrawable(R.mipmap.avatar_guiren));
        }
        if (friend.getType() == 1) {
            btSetVip.setText("设置为好友");
        } else {
            btSetVip.setText("设置为贵人");
        }
        etName.setText(friend.getName());
        // male 0 shows the undisclosed text and adds nothing to the score; 1 shows male, and any
        // other value shows female, both adding one.
        if (friend.getMale() == 0) {
            etGender.setText("保密");
        } else if (friend.getMale() == 1) {
            etGender.setText("男");
            count++;
        } else {
            etGender.setText("女");
            count++;
        }

        String birth = friend.getBirth();
        // "".equalsIgnoreCase(null) returns false, so both null and empty reach the hint branch
        // without an exception; the same test is used for the fields below.
        if (!"".equalsIgnoreCase(birth) && birth != null) {
            etBirthday.setText(birth);
            count++;
        } else {
            etBirthday.setHint(getResources().getString(R.string.no_settings));
        }
        String career = friend.getCareer();
        if (!"".equalsIgnoreCase(career) && career != null) {
            etBusiness.setText(friend.getCareer());
            count++;
        } else {
            etBusiness.setHint(getResources().getString(R.string.no_settings));
        }
        String title = friend.getTitle();
        if (!"".equalsIgnoreCase(title) && title != null) {
            etGrade.setText(friend.getTitle());
            count++;
        } else {
            etGrade.setHint(getResources().getString(R.string.no_settings));
        }
        String city = friend.getCity();
        // City text is province followed by city; a missing city shows a fixed default place and,
        // unlike the other fields, never changes the score.
        if (!"".equalsIgnoreCase(city) && city != null) {
            etCity.setText(friend.getProvince() + friend.getCity());
        } else {
            etCity.setText("陕西省西安市新城区");
        }

        String address = friend.getAddress();
        if (!"".equalsIgnoreCase(address) && address != null) {
            etAddress.setText(friend.getAddress());
            count++;
        } else {
            etAddress.setHint(getResources().getString(R.string.empty_remind));
        }
        String relation = friend.getRelation();
        if (!"".equalsIgnoreCase(relation) && relation != null) {
            etRelative.setText(friend.getRelation());
            count++;
        } else {
            etRelative.setHint(getResources().getString(R.string.no_settings));
        }

        String story = friend.getStory();
        if (!"".equalsIgnoreCase(story) && story != null) {
            etStoryWithText.setText(story);
            count++;
        } else {
            etStoryWithText.setHint("记录你们的故事");
        }
        // The phone always counts. With the base of 2, the score tops out at 10, or 100%. Example:
        // gender and phone set, all else empty gives 2 + 1 + 1 = 4, shown as 40%.
        etPhone.setText(friend.getTel());
        count++;
        tvProgress.setText(count * 10 + "%" + "完整度");

    }

    /**
     * Copies the typed address and story into friend, trimmed, then sends the whole object, which
     * already holds any changes made in the picker dialogs.
     */
    public void sureEdit() {
        String address = etAddress.getText().toString().trim();
        String story = etStoryWithText.getText().toString().trim();
        friend.setAddress(address);
        friend.setStory(story);
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogManager.showLoading(EditFriendInfoActivity.this, "正在修改好友信息...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogManager.dimissDialog();
                String msg = (String) o;
                Toast.makeText(EditFriendInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                // The screen closes after either outcome, so a failed save also leaves the form.
                finish();
            }

            // The toast text is built on the worker thread: a network error string for a null map,
            // the server message for flag 1, otherwise a fixed success message.
            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                Map<String, Object> objectMap = friendService.editFriendInfo(token, friend);
                if (objectMap == null) {
                    msg = getResources().getString(R.string.network_error);
                } else {
                    int flag = (int) objectMap.get("flag");
                    if (flag == 1) {
                        msg = (String) objectMap.get("msg");
                    } else {
                        msg = "好友信息修改成功";
                    }
                }
                return msg;
            }
        }.execute();
    }

    /**
     * Asks the server to switch the friend's type: type 1 is sent as 0 and any other type as 1.
     * The local object is not changed, and the screen closes after the result toast.
     */
    public void setVip() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogManager.showLoading(EditFriendInfoActivity.this, "正在加载...");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogManager.dimissDialog();
                String msg = (String) o;
                Toast.makeText(EditFriendInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                Map<String, Object> objectMap = friendService.editFriendType(token, friend.getPid(), friend.getType() == 1 ? 0 : 1);
                if (objectMap == null) {
                    msg = getResources().getString(R.string.network_error);
                } else {
                    int flag = (int) objectMap.get("flag");
                    if (flag == 1) {
                        msg = (String) objectMap.get("msg");
                    } else {
                        msg = "好友信息修改成功";
                    }
                }
                return msg;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Routes each clicked view registered in initEvent to its editor; any other id is ignored.
        switch (v.getId()) {
            case R.id.et_friend_name:
                editFriendName();
                break;
            case R.id.et_friend_gender:
                chooseGenderDialog();
                break;
            case R.id.et_friend_birthday:
                editFriendBirthday();
                break;
            case R.id.et_friend_business:
                editFriendBusiness();
                break;
            case R.id.et_friend_grade:
                editFriendGrade();
                break;
            case R.id.et_friend_city:
                editFriendCity();
                break;
            case R.id.et_friend_relative:
                editFriendRelation();
                break;
            case R.id.bt_sure_edit:
                sureEdit();
                break;
            case R.id.bt_set_vip:
                setVip();
                break;
        }
    }

    /**
     * Shows a bottom-anchored city picker. On commit, the picker's full string goes into the field
     * and into city, and province is set to a single space.
     */
    private void editFriendCity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        // An AlertDialog builds its own content when first shown, so show() runs before
        // getWindow().setContentView, or the custom view would be replaced; the later show() on
        // the already-showing dialog then displays the swapped content.
        alertDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.province_dialog, null);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
        Button btCommit = (Button) view.findViewById(R.id.btn_province_commit);
        Button btCancel = (Button) view.findViewById(R.id.btn_province_cancel);
        btCommit.setTypeface(FontsUtils.getTypeface(this));
        btCancel.setTypeface(FontsUtils.getTypeface(this));
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        btCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = cityPicker.getCity_string();
                LogUtils.e(city);
                etCity.setText(city);
                // The picker string already holds the whole place name, so province is blanked to
                // a space and initView's province + city concatenation repeats nothing.
                friend.setProvince(" ");
                friend.setCity(city);
                alertDialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The three wrappers differ only in the option list and selector constant passed to the shared
     * wheel dialog.
     */
    private void editFriendRelation() {
        alertDialog(relation, RELATION_VALUE);
    }

    private void editFriendGrade() {
        alertDialog(grade, GRADE_VALUE);
    }

    private void editFriendBusiness() {
        alertDialog(business, BUSINESS_VALUE);
    }

    /**
     * Shows a bottom-anchored wheel over options. On commit, the selected entry is written to the
     * field and Friend property chosen by value: relation, title or career.
     */
    private void alertDialog(final String[] options, final int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_layout, null);
        final CustomNumberPicker wv = (CustomNumberPicker) view.findViewById(R.id.numberpicker_relation);
        // Displayed values are set before the max value, and the max is options.length - 1.
        // NumberPicker requires the displayed array to cover the whole min..max range.
        wv.setDisplayedValues(options);
        wv.setMinValue(0);
        wv.setMaxValue(options.length - 1);
        // Starts on the second option, index 1, rather than the first.
        wv.setValue(1);
        // With wrapping off, getValue() stays within 0..options.length-1, so the options index below
        // is in range.
        wv.setWrapSelectorWheel(false);

        Button btCommit = (Button) view.findViewById(R.id.btn_commit);
        Button btCancel = (Button) view.findViewById(R.id.btn_cancel);
        btCommit.setTypeface(FontsUtils.getTypeface(this));
        btCancel.setTypeface(FontsUtils.getTypeface(this));
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        btCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with options {"A","B","C"} and the wheel on index 2, selectedStr is
                // "C".
                String selectedStr = options[wv.getValue()];
                if (value == RELATION_VALUE) {
                    etRelative.setText(selectedStr);
                    friend.setRelation(selectedStr);
                } else if (value == GRADE_VALUE) {
                    etGrade.setText(selectedStr);
                    friend.setTitle(selectedStr);
                } else if (value == BUSINESS_VALUE) {
                    etBusiness.setText(selectedStr);
                    friend.setCareer(selectedStr);
                }
                alertDialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a date wheel seeded with today's date and, on confirm, stores the chosen date on
     * friend in an encoded form.
     */
    private void editFriendBirthday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.selectbirthday, null);
        // Stretches the picker view to the full display width so the wheels span the bottom sheet.
        timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; that raw value is what setTime receives.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.setTime(this, year, month, day);
        dialog.getWindow().setContentView(timepickerview);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        Button btn = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        Button btnCancel = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);
        btn.setTypeface(FontsUtils.getTypeface(this));
        btnCancel.setTypeface(FontsUtils.getTypeface(this));
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                // The static WheelMain.type picks the calendar: 1 lunar, 0 solar. For any other
                // value nothing is stored, but the dialog still closes.
                if (WheelMain.type == 1) {
                    etBirthday.setText("农历" + wheelMain.getLunarTime());
                    // Encoding is the type digit followed by year, two-digit month and two-digit
                    // day. Example: solar 1990, month 5, day 3 gives "019900503".
                    sb.append(1).append(String.format("%d%02d%02d", wheelMain.getYear(), wheelMain.getMonth(),
                            wheelMain.getDay()));
                    friend.setBirthday(sb.toString());
                } else if (WheelMain.type == 0) {
                    etBirthday.setText("公历" + wheelMain.getSolarTime());
                    sb.append(0).append(String.format("%d%02d%02d", wheelMain.getYear(), wheelMain.getMonth(),
                            wheelMain.getDay()));
                    friend.setBirthday(sb.toString());
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the separate name editor with the current name; the result comes back through
     * onActivityResult under EDIT_NAME.
     */
    private void editFriendName() {
        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("name", friend.getName());
        startActivityForResult(intent, EDIT_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new name is applied only for this request code, the editor's own RESULT_CODE and a
        // non-null Intent; cancelling leaves name unchanged.
        if (requestCode == EDIT_NAME && resultCode == EditNameActivity.RESULT_CODE) {
            if (data != null) {
                String name = data.getStringExtra("name");
                friend.setName(name);
                etName.setText(name);
            }
        }
    }

    /**
     * Reuses the header dialog layout and relabels its album, camera and cancel buttons as the
     * female, male and undisclosed choices.
     */
    private void chooseGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.edit_header_dialog);
        Button btFemale = (Button) dialog.getWindow().findViewById(R.id.bt_select_from_album);
        Button btMale = (Button) dialog.getWindow().findViewById(R.id.bt_take_picture);
        Button btSecret = (Button) dialog.getWindow().findViewById(R.id.bt_cancel);
        btFemale.setText("女");
        btMale.setText("男");
        btSecret.setText("保密");
        btFemale.setTypeface(FontsUtils.getTypeface(this));
        btMale.setTypeface(FontsUtils.getTypeface(this));
        btSecret.setTypeface(FontsUtils.getTypeface(this));
        // Outside touches do not close this dialog; it closes only when one of the three buttons
        // is tapped.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        btFemale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etGender.setText("女");
                // Stores 2 for female, matching initView, which shows female for any value other
                // than 0 or 1.
                friend.setMale(2);
                dialog.dismiss();
            }
        });
        btMale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etGender.setText("男");
                friend.setMale(1);
                dialog.dismiss();
            }
        });
        btSecret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etGender.setText("保密");
                // Stores 0 for undisclosed, which initView does not count toward completeness.
                friend.setMale(0);
                dialog.dismiss();
            }
        });
    }
}
