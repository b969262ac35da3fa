/*
 * Lets the user type a new name and hands it back to the caller as the name extra, with result
 * code RESULT_CODE. A current name passed in as the name extra is shown as the hint, not as
 * editable text. Commit is bound through the xUtils @OnClick annotation after ViewUtils.inject.
 * Back is a plain listener that finishes without a result.
 */
package cn.daltator.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EditNameActivity extends Activity {

    /**
     * 返回结果时使用的ResultCode
     */
    public static final int RESULT_CODE = 1;
    @ViewInject(R.id.et_edit_name)
    private EditText etName;
    @ViewInject(R.id.tv_edit_title_text)
    private TextView titleText;
    @ViewInject(R.id.bt_edit_name_left)
    private ImageButton imgBtnBack;
    @ViewInject(R.id.bt_commit)
    private Button btCommit;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_friend_name);
        ViewUtils.inject(this);
        // initFont uses the injected views, so it has to run after ViewUtils.inject.
        initFont();

        intent = getIntent();
        if (intent != null) {
            // Shown only as a hint, so an untouched field submits empty and commit rejects it.
            etName.setHint(intent.getStringExtra("name"));
        }

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditNameActivity.this.finish();
            }
        });

    }

    /**
     * 用于初始化自定义的字体
     */
    private void initFont() {
        etName.setTypeface(FontsUtils.getTypeface(this));
        titleText.setTypeface(FontsUtils.getTypeface(this));
        btCommit.setTypeface(FontsUtils.getTypeface(this));
    }

    @OnClick(R.id.bt_commit)
    public void commit(View view) {
        // Input is trimmed before the check, so a name of only spaces is rejected too; the trimmed
        // text is also what gets returned.
        if (etName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(EditNameActivity.this, "请填写要修改的姓名", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(EditNameActivity.this, EditNameActivity.class);
            intent.putExtra("name", etName.getText().toString().trim());
            // RESULT_CODE is 1, the same value as Activity.RESULT_FIRST_USER and not RESULT_OK, so
            // the caller must check for 1.
            setResult(RESULT_CODE, intent);
            finish();
        }
    }


}
