/*
 * Shows the locally stored UserDetails of the phone in login_state and edits that one object in
 * place. Name and birthday are sent through EditTask, and an avatar through an upload task started
 * from onActivityResult; each is applied to the object once the server accepts it. The gender,
 * career, title and city pickers only change the object and its views, and saveInfo later sends
 * the whole object. Every success path ends in saveLocal, which writes the local table and the
 * name and avatar preferences. The avatar and birthday pickers are EditSelfInfoActivity's static
 * helpers, so any result that is not EDIT_NAME has to be handed to getAvatarPath.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.edit.UserEditService;
import cn.daltator.android.ui.activity.EditNameActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.CityPicker;
import cn.daltator.android.ui.widget.view.CustomNumberPicker;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.DateUtils.DateUtil;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.Map;

/**
 * The user's own profile. Name, birthday and avatar are sent as soon as they are picked; gender,
 * career, title, city and address are sent together by the title bar's right button.
 */
public class MyProfileActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for EditNameActivity; it differs from PICK_IMAGE (1) and TAKE_PICTURE (2),
     * which onActivityResult sends on to getAvatarPath.
     */
    private static final int EDIT_NAME = 0;
    /**
     * Each id must be a ViewGroup in my_profile: onCreate casts it and sets this activity as its
     * listener, and onClick switches on the same ids.
     */
    private static final int[] ROWS = {R.id.ll_profile_avatar, R.id.ll_profile_name,
            R.id.ll_profile_phone, R.id.ll_profile_birthday, R.id.ll_profile_gender,
            R.id.ll_profile_business, R.id.ll_profile_grade, R.id.ll_profile_city};

    @ViewInject(R.id.nav_my_profile)
    private NavigationBar navigationBar;
    @ViewInject(R.id.iv_profile_avatar)
    private ImageView ivAvatar;
    @ViewInject(R.id.tv_profile_name)
    private TextView tvName;
    @ViewInject(R.id.tv_profile_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_profile_birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.tv_profile_gender)
    private TextView tvGender;
    @ViewInject(R.id.tv_profile_business)
    private TextView tvBusiness;
    @ViewInject(R.id.tv_profile_grade)
    private TextView tvGrade;
    @ViewInject(R.id.tv_profile_city)
    private TextView tvCity;
    @ViewInject(R.id.et_profile_address)
    private EditText etAddress;

    private SharedPreferences preferences;
    private String token;
    /**
     * The one copy every picker edits; changes not yet sent by saveInfo still sit in it when a
     * later name, birthday or avatar save writes it locally.
     */
    private UserDetails userDetails;
    private UserEditService editService = new UserEditService();
    /**
     * The default header shows while loading, for an empty or null URL and on failure; images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.mipmap.icon_default_header)
            .showImageForEmptyUri(R.mipmap.icon_default_header)
            .showImageOnFail(R.mipmap.icon_default_header).cacheInMemory(true)
            .cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        ViewUtils.inject(this);
        preferences = getSharedPreferences("login_state", MODE_PRIVATE);
        token = preferences.getString("token", "");
        String phone = preferences.getString("phone", "");
        // Null when no local row exists; a blank object holding only the phone is used instead, so
        // the other getters may return null.
        userDetails = new UserService().getUserDetailsInfoFromLocal(phone);
        if (userDetails == null) {
            userDetails = new UserDetails();
            userDetails.setPhone(phone);
        }

        navigationBar.setTitleText("我的资料");
        navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {
                // The right button is the only way gender, career, title, city and address reach
                // the server.
                saveInfo();
            }
        });
        // Every text of a row (label and value) gets the app font.
        for (int id : ROWS) {
            ViewGroup row = (ViewGroup) findViewById(id);
            row.setOnClickListener(this);
            // Only direct children of a row are checked, so a TextView nested deeper keeps its own
            // font.
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof TextView) {
                    ((TextView) row.getChildAt(i)).setTypeface(FontsUtils.getTypeface(this));
                }
            }
        }
        // The address row is not in ROWS because it takes no click; its label is taken as the
        // first child of the EditText's parent.
        ViewGroup addressRow = (ViewGroup) etAddress.getParent();
        ((TextView) addressRow.getChildAt(0)).setTypeface(FontsUtils.getTypeface(this));
        etAddress.setTypeface(FontsUtils.getTypeface(this));
        initView();
    }

    private void initView() {
        // A null or empty avatar URL shows the default header through imageOptions.
        ImageLoader.getInstance().displayImage(userDetails.getAvatarUrl(), ivAvatar, imageOptions);
        tvName.setText(userDetails.getUserName());
        tvPhone.setText(userDetails.getPhone());
        tvBirthday.setText(userDetails.getBirth());
        tvGender.setText(genderText(userDetails.getGender()));
        tvBusiness.setText(userDetails.getBusiness());
        tvGrade.setText(userDetails.getGrade());
        // Login stores province+city in city and the district in area.
        String city = userDetails.getCity() == null ? "" : userDetails.getCity();
        // With both null the view is empty; chooseCity sets area to the empty string, so its
        // picked text then shows unchanged.
        tvCity.setText(userDetails.getArea() == null ? city : city + userDetails.getArea());
        etAddress.setText(userDetails.getAddress());
    }

    private static String genderText(int gender) {
        // Only 1 and 2 get their own labels; 0 and any other value fall to the third.
        return gender == 1 ? "男" : gender == 2 ? "女" : "保密";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_profile_avatar:
                // The picked file comes back through this class's onActivityResult, which passes
                // it to getAvatarPath.
                EditSelfInfoActivity.chooseAvatar(this);
                break;
            case R.id.ll_profile_name:
                Intent intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("name", userDetails.getUserName());
                // The current name goes along as the extra "name"; the answer is handled in
                // onActivityResult under EDIT_NAME.
                startActivityForResult(intent, EDIT_NAME);
                break;
            case R.id.ll_profile_phone:
                startActivity(new Intent(this, MyModifyPhoneActivity.class));
                break;
            case R.id.ll_profile_birthday:
                EditSelfInfoActivity.chooseBirthday(this, new EditSelfInfoActivity.OnBirthdayListener() {
                    @Override
                    public void onBirthday(String birthday, String text) {
                        // Sent right away; the display text is dropped, and the view is rebuilt
                        // from the code once the server accepts it.
                        new EditTask(true).execute(birthday);
                    }
                });
                break;
            case R.id.ll_profile_gender:
                chooseGender();
                break;
            case R.id.ll_profile_business:
                // true picks from the business list, false from the grade list.
                chooseCategory(true);
                break;
            case R.id.ll_profile_grade:
                chooseCategory(false);
                break;
            case R.id.ll_profile_city:
                chooseCity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Name results always return inside this branch, so getAvatarPath never sees EDIT_NAME.
        if (requestCode == EDIT_NAME) {
            // Only EditNameActivity.RESULT_CODE with data counts; any other code, such as after a
            // back press, sends nothing.
            if (resultCode == EditNameActivity.RESULT_CODE && data != null) {
                new EditTask(false).execute(data.getStringExtra("name"));
            }
            return;
        }
        // Null for a cancelled pick or a failed copy, and then nothing is uploaded.
        final String path = EditSelfInfoActivity.getAvatarPath(this, requestCode, resultCode, data);
        if (path == null) {
            return;
        }
        new AsyncTask<Object, Object, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                DialogManager.showLoading(MyProfileActivity.this, "正在上传头像...");
            }

            @Override
            protected Map<String, Object> doInBackground(Object... params) {
                return editService.uploadUserAvatar(token, path);
            }

            @Override
            protected void onPostExecute(Map<String, Object> map) {
                DialogManager.dimissDialog();
                if (checkReply(map)) {
                    // The reply carries a UserDetails under userDetails; only its avatar URL is
                    // copied, and the rest of the local profile is kept.
                    UserDetails details = (UserDetails) map.get("userDetails");
                    if (details != null) {
                        userDetails.setAvatarUrl(details.getAvatarUrl());
                        saveLocal();
                        ImageLoader.getInstance().displayImage(details.getAvatarUrl(), ivAvatar, imageOptions);
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends a new name, or a new birthday code; the server answers with a bare flag, 0 on success.
     */
    private class EditTask extends AsyncTask<String, Object, Integer> {
        /**
         * Decides which server call doInBackground makes and which field onPostExecute updates.
         */
        private final boolean birthday;
        /**
         * Kept from doInBackground so that onPostExecute applies the same value that was sent.
         */
        private String value;

        EditTask(boolean birthday) {
            this.birthday = birthday;
        }

        @Override
        protected void onPreExecute() {
            DialogManager.showLoading(MyProfileActivity.this, "正在修改...");
        }

        @Override
        protected Integer doInBackground(String... params) {
            value = params[0];
            // A birthday is sent as its code, for example "119900105" for a lunar date; a name
            // goes as EditNameActivity returned it.
            return birthday ? editService.editBirthday(token, value) : editService.editName(token, value);
        }

        @Override
        protected void onPostExecute(Integer flag) {
            DialogManager.dimissDialog();
            // Any nonzero flag is a failure, and then nothing local changes.
            if (flag != 0) {
                Toast.makeText(MyProfileActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (birthday) {
                userDetails.setBirthday(value);
                // birth is the display form derived from the code, the same way
                // EditSelfInfoActivity stores it.
                userDetails.setBirth(DateUtil.processDate2String(value));
                tvBirthday.setText(userDetails.getBirth());
            } else {
                userDetails.setUserName(value);
                tvName.setText(value);
            }
            // saveLocal writes the whole object, including picker changes that saveInfo has not
            // sent yet.
            saveLocal();
        }
    }

    /**
     * Sends gender, career, title, city and address (with the rest of the profile).
     */
    private void saveInfo() {
        // The address is read from its field only now; the other fields were already set by their
        // pickers.
        userDetails.setAddress(etAddress.getText().toString().trim());
        new AsyncTask<Object, Object, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                DialogManager.showLoading(MyProfileActivity.this, "正在保存...");
            }

            @Override
            protected Map<String, Object> doInBackground(Object... params) {
                // The whole object is sent, so name, birthday and avatar from earlier edits go
                // along again.
                return editService.editUserInfo(token, userDetails);
            }

            @Override
            protected void onPostExecute(Map<String, Object> map) {
                DialogManager.dimissDialog();
                if (checkReply(map)) {
                    saveLocal();
                    Toast.makeText(MyProfileActivity.this, "资料修改成功", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Toasts a failed reply: no map or no flag is a network error, flag 1 carries the server's msg.
     *
     * @return true for any other flag
     */
    private boolean checkReply(Map<String, Object> map) {
        // The flag is cast straight to Integer, so the service must put it in the map as an
        // Integer.
        Integer flag = map == null ? null : (Integer) map.get("flag");
        if (flag == null) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (flag == 1) {
            Toast.makeText(this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Writes the profile to the local table and the name and avatar to login_state, which
     * MainActivity re-reads in onResume.
     */
    private void saveLocal() {
        editService.updateLocalData(userDetails);
        // Written even when the values are null, replacing what login and registration stored
        // there.
        preferences.edit().putString("user_name", userDetails.getUserName())
                .putString("user_avatar", userDetails.getAvatarUrl()).commit();
    }

    private void chooseGender() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The avatar dialog relabelled, as in EditFriendInfoActivity.
        dialog.getWindow().setContentView(R.layout.edit_header_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // A touch outside does not close it, so one of the three buttons has to be pressed.
        dialog.setCanceledOnTouchOutside(false);
        int[] ids = {R.id.bt_select_from_album, R.id.bt_take_picture, R.id.bt_cancel};
        // Matched by position: the album button becomes 2, the camera button 1 and cancel 0, each
        // relabelled through genderText.
        int[] genders = {2, 1, 0};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so that each listener keeps its own value.
            final int gender = genders[i];
            Button button = (Button) dialog.getWindow().findViewById(ids[i]);
            button.setText(genderText(gender));
            button.setTypeface(FontsUtils.getTypeface(this));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changed only locally; the server hears of it through saveInfo.
                    userDetails.setGender(gender);
                    tvGender.setText(genderText(gender));
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Picks a career (business) or a title (grade) from the local category lists.
     */
    private void chooseCategory(final boolean business) {
        // The local list is one comma-separated string, so "a,b" gives two entries, while an empty
        // string gives a single empty entry.
        final String[] categories = new AppService().getCategoryFromLocal(business ? "business" : "grade").split(",");
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_layout, null);
        final CustomNumberPicker picker = (CustomNumberPicker) view.findViewById(R.id.numberpicker_relation);
        picker.setDisplayedValues(categories);
        picker.setMinValue(0);
        // The maximum is length minus one, so even a one-entry list gives a valid range.
        picker.setMaxValue(categories.length - 1);
        String current = business ? userDetails.getBusiness() : userDetails.getGrade();
        // indexOf returns -1 for a value that is not in the list, a null one included, and
        // Math.max then selects the first entry.
        picker.setValue(Math.max(0, Arrays.asList(categories).indexOf(current)));
        // No wrap-around, so scrolling stops at the first and last category.
        picker.setWrapSelectorWheel(false);
        Button btCommit = (Button) view.findViewById(R.id.btn_commit);
        Button btCancel = (Button) view.findViewById(R.id.btn_cancel);
        btCommit.setTypeface(FontsUtils.getTypeface(this));
        btCancel.setTypeface(FontsUtils.getTypeface(this));
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        btCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's value indexes the same array that was given as its displayed
                // values.
                String selected = categories[picker.getValue()];
                if (business) {
                    userDetails.setBusiness(selected);
                    tvBusiness.setText(selected);
                } else {
                    userDetails.setGrade(selected);
                    tvGrade.setText(selected);
                }
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void chooseCity() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.province_dialog, null);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
        Button btCommit = (Button) view.findViewById(R.id.btn_province_commit);
        Button btCancel = (Button) view.findViewById(R.id.btn_province_cancel);
        btCommit.setTypeface(FontsUtils.getTypeface(this));
        btCancel.setTypeface(FontsUtils.getTypeface(this));
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        btCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole "province+city+district" text goes into city; no separate district.
                String city = cityPicker.getCity_string();
                userDetails.setCity(city);
                // Cleared so that initView, on a later visit, shows the picked text alone; an
                // empty area adds nothing to the city.
                userDetails.setArea("");
                tvCity.setText(city);
                dialog.dismiss();
            }
        });
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
