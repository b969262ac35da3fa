/*
 * Collects a name, a birthday code and an optional avatar file, then sends name and birthday from
 * a background task and uploads the avatar only when that first call did not answer with flag 1.
 * On success it writes the name and avatar URL to the login_state preferences, fills in the local
 * UserDetails row found by the stored phone, and starts ImportFriendActivity. The fields birthday
 * and avatarPath are the state commit reads; they are set by the birthday listener and by
 * onActivityResult. The static helpers keep no state of their own: chooseAvatar starts a picker
 * whose result the calling activity must pass from its own onActivityResult into getAvatarPath,
 * and chooseBirthday reports through an OnBirthdayListener.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.edit.UserEditService;
import cn.daltator.android.data.module.user.register.UserRegisterService;
import cn.daltator.android.ui.activity.friend.ImportFriendActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.ui.widget.wheelview.ScreenInfo;
import cn.daltator.android.ui.widget.wheelview.WheelMain;
import cn.daltator.android.utils.DateUtils.DateUtil;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.StorageHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Map;

/**
 * Completes the profile right after registration: name, birthday and an optional avatar, then
 * offers the contacts import. The avatar and birthday pickers are shared with MyProfileActivity.
 */
public class EditSelfInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes of the album and camera pickers started by chooseAvatar.
     */
    static final int PICK_IMAGE = 1;
    /**
     * getAvatarPath accepts only these two codes, so a result with any other request code passed
     * to it yields null.
     */
    static final int TAKE_PICTURE = 2;

    @ViewInject(R.id.nav_self_info)
    private NavigationBar navigationBar;
    @ViewInject(R.id.iv_self_avatar)
    private ImageView ivAvatar;
    @ViewInject(R.id.tv_self_name_label)
    private TextView tvNameLabel;
    @ViewInject(R.id.et_self_name)
    private EditText etName;
    @ViewInject(R.id.tv_self_birthday_label)
    private TextView tvBirthdayLabel;
    @ViewInject(R.id.tv_self_birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.bt_self_commit)
    private Button btCommit;

    /**
     * Opened in onCreate; the token and the stored phone are read from it, and a successful commit
     * writes user_name and user_avatar back to it.
     */
    private SharedPreferences preferences;
    /**
     * Read once in onCreate, empty when nothing was stored, and passed unchanged to both server
     * calls of commit.
     */
    private String token;
    /**
     * "1yyyyMMdd" (lunar) or "0yyyyMMdd" (solar); empty until picked.
     */
    private String birthday = "";
    /**
     * Local file of the chosen avatar, or null when none was chosen.
     */
    private String avatarPath;
    /**
     * Makes both network calls of commit, and only from doInBackground.
     */
    private UserRegisterService registerService = new UserRegisterService();

    /**
     * Receives the picked birthday code and its display text.
     */
    interface OnBirthdayListener {
        /**
         * birthday is the code that ends up in the field of the same name; text is only what the
         * birthday view shows.
         */
        void onBirthday(String birthday, String text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_self_info);
        // Must follow setContentView, because the injected views are looked up in that layout and
        // everything below uses them.
        ViewUtils.inject(this);
        // Registered so that ImportFriendActivity's finishAllActivity closes this screen too.
        ActivityTask.addActivity(this);
        preferences = getSharedPreferences("login_state", MODE_PRIVATE);
        // An empty token is not rejected here; it is sent as it is.
        token = preferences.getString("token", "");

        navigationBar.setTitleText("完善个人信息");
        navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
        navigationBar.setRightButtonVisible(View.GONE);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
            @Override
            public void onLeftClickListener() {
                // The back arrow closes through ActivityTask, the same path onBackPressed takes.
                ActivityTask.finishCurrentActivity();
            }

            @Override
            public void onRightClickListener() {
            }
        });
        // Labels, input and button each fetch the typeface from FontsUtils, one call per view.
        tvNameLabel.setTypeface(FontsUtils.getTypeface(this));
        etName.setTypeface(FontsUtils.getTypeface(this));
        tvBirthdayLabel.setTypeface(FontsUtils.getTypeface(this));
        tvBirthday.setTypeface(FontsUtils.getTypeface(this));
        btCommit.setTypeface(FontsUtils.getTypeface(this));
        ivAvatar.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        btCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar, the birthday text and the commit button have this activity as listener,
        // so no other id arrives here.
        switch (v.getId()) {
            case R.id.iv_self_avatar:
                chooseAvatar(this);
                break;
            case R.id.tv_self_birthday:
                chooseBirthday(this, new OnBirthdayListener() {
                    @Override
                    public void onBirthday(String code, String text) {
                        // Only the code is kept for commit; a second pick overwrites both the code
                        // and the shown text.
                        birthday = code;
                        tvBirthday.setText(text);
                    }
                });
                break;
            case R.id.bt_self_commit:
                commit();
                break;
        }
    }

    private void commit() {
        // Trimmed first, so a name of only spaces counts as empty and is refused.
        final String name = etName.getText().toString().trim();
        if ("".equals(name)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // birthday stays empty until the wheel's confirm button runs the listener, so cancelling
        // the wheel keeps commit blocked.
        if ("".equals(birthday)) {
            Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server calls run off the UI thread; the loading dialog from onPreExecute is closed
        // first thing in onPostExecute, whatever the outcome.
        new AsyncTask<Object, Object, Map<String, Object>>() {
            // Written on the worker thread and read in onPostExecute; stays null when no avatar
            // was chosen, when the name call answered flag 1 or no flag, or when uploadAvatar
            // returned null.
            private String avatarUrl;

            @Override
            protected void onPreExecute() {
                DialogManager.showLoading(EditSelfInfoActivity.this, "正在提交...");
            }

            @Override
            protected Map<String, Object> doInBackground(Object... params) {
                Map<String, Object> map = registerService.updateNameAndBirthday(token, name, birthday);
                // The avatar goes up only after name and birthday were accepted.
                if (map != null && map.get("flag") != null && (Integer) map.get("flag") != 1
                        && avatarPath != null) {
                    avatarUrl = registerService.uploadAvatar(token, avatarPath);
                }
                // The name call's map is returned even if the upload failed, so the profile still
                // counts as saved.
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, Object> map) {
                DialogManager.dimissDialog();
                // A reply that is not JSON leaves the map without a flag: a network error too.
                Integer flag = map == null ? null : (Integer) map.get("flag");
                if (flag == null) {
                    Toast.makeText(EditSelfInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (flag == 1) {
                    Toast.makeText(EditSelfInfoActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    // A chosen file with no URL means the upload failed; this only toasts, and the
                    // rest of the success path still runs.
                    if (avatarPath != null && avatarUrl == null) {
                        Toast.makeText(EditSelfInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_name", name);
                    // Without a new URL the user_avatar stored earlier is kept.
                    if (avatarUrl != null) {
                        editor.putString("user_avatar", avatarUrl);
                    }
                    // Editor.commit writes synchronously on the UI thread before the next screen
                    // starts.
                    editor.commit();
                    // RegisterActivity saved the row holding just the phone; fill it in.
                    UserDetails details = new UserService().getUserDetailsInfoFromLocal(preferences.getString("phone", ""));
                    // When no local row exists for the phone, only the preferences are updated.
                    if (details != null) {
                        details.setUserName(name);
                        details.setBirthday(birthday);
                        // birthday keeps the raw code, for example "019900105" for a solar
                        // 1990-01-05, and birth the display text DateUtil derives from that code.
                        details.setBirth(DateUtil.processDate2String(birthday));
                        if (avatarUrl != null) {
                            details.setAvatarUrl(avatarUrl);
                        }
                        new UserEditService().updateLocalData(details);
                    }
                    // Nothing finishes this activity here; it stays beneath ImportFriendActivity.
                    startActivity(new Intent(EditSelfInfoActivity.this, ImportFriendActivity.class));
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getAvatarPath checks the request code and result itself, so a cancelled or unrelated
        // result leaves avatarPath unchanged.
        String path = getAvatarPath(this, requestCode, resultCode, data);
        if (path != null) {
            avatarPath = path;
            ImageLoader.getInstance().displayImage("file://" + path, ivAvatar);
        }
    }

    @Override
    public void onBackPressed() {
        // Same route as the title bar's back arrow, so the screen also leaves ActivityTask's list.
        ActivityTask.finishCurrentActivity();
    }

    /**
     * Shows edit_header_dialog; album and camera answer in the activity's onActivityResult with
     * PICK_IMAGE or TAKE_PICTURE.
     */
    static void chooseAvatar(final Activity activity) {
        // The buttons below are found through the dialog's window, so the layout has to be set on
        // it before the loop runs.
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.edit_header_dialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed for every button first, so bt_cancel needs no branch of its own.
                dialog.dismiss();
                if (v.getId() == R.id.bt_select_from_album) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // Restricts the picker to images in shared external storage; the chosen item's
                    // Uri comes back as the result data.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, PICK_IMAGE);
                } else if (v.getId() == R.id.bt_take_picture) {
                    // No EXTRA_OUTPUT: a file:// Uri may not leave the app, so the camera's
                    // bitmap comes back in the result and getAvatarPath stores it.
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
                }
            }
        };
        // Cancel shares the listener, which for that id does nothing beyond the dismiss.
        int[] ids = {R.id.bt_select_from_album, R.id.bt_take_picture, R.id.bt_cancel};
        for (int id : ids) {
            Button button = (Button) dialog.getWindow().findViewById(id);
            button.setTypeface(FontsUtils.getTypeface(activity));
            button.setOnClickListener(listener);
        }
    }

    /**
     * Stores the picture of a PICK_IMAGE or TAKE_PICTURE result as a file in the project's picture
     * folder.
     *
     * @return the file's path, or null for another request, a cancelled pick or a failed copy
     */
    static String getAvatarPath(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives a code other than RESULT_OK and may give a null intent; both
        // cases return null before any file is made.
        if ((requestCode != PICK_IMAGE && requestCode != TAKE_PICTURE) || resultCode != RESULT_OK
                || data == null) {
            return null;
        }
        File dir = new File(StorageHelper.getSDCardPath() + ConstantValues.PROJECT_NAME
                + ConstantValues.TAKE_PICTURE_PATH);
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and the method returns null.
        dir.mkdirs();
        // A new name each time, so the image cache never shows an older picture.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (requestCode == TAKE_PICTURE) {
                    // Without EXTRA_OUTPUT the camera's data extra holds a small Bitmap, written
                    // out here as JPEG at quality 90.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                }
            } finally {
                // The finally closes the output even when the copy throws; the partly written file
                // is left in the folder while the catch returns null.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A path such as "<folder>/1700000000000.jpg", which callers keep and later upload.
        return file.getPath();
    }

    /**
     * The selectbirthday wheel, opened on today's date. The code is "1yyyyMMdd" for a lunar date
     * and "0yyyyMMdd" for a solar one.
     */
    static void chooseBirthday(Activity activity, final OnBirthdayListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.selectbirthday, null);
        // Sized to the full display width so the bottom-aligned dialog spans the screen.
        view.setMinimumWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        final WheelMain wheelMain = new WheelMain(view);
        wheelMain.screenheight = new ScreenInfo(activity).getHeight();
        Calendar calendar = Calendar.getInstance();
        wheelMain.setTime(activity, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        Button btSure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btCancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
        btSure.setTypeface(FontsUtils.getTypeface(activity));
        btCancel.setTypeface(FontsUtils.getTypeface(activity));
        btSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // %02d pads month and day, so year 1990, month 1, day 5 give "19900105", and the
                // prefix makes the code nine characters for a four-digit year.
                String date = String.format("%d%02d%02d", wheelMain.getYear(), wheelMain.getMonth(),
                        wheelMain.getDay());
                // type is a static field of WheelMain, read only when confirm is pressed, so the
                // calendar showing at that moment decides the prefix.
                if (WheelMain.type == 1) {
                    listener.onBirthday("1" + date, "农历" + wheelMain.getLunarTime());
                } else {
                    listener.onBirthday("0" + date, "公历" + wheelMain.getSolarTime());
                }
                // Dismissed after the listener runs; cancel dismisses without calling it, so the
                // caller's state stays as it was.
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
