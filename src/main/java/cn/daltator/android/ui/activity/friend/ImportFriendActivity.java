/*
 * Shows a prompt that offers to import friends. The import button opens AddContactsActivity and
 * the ignore button skips it, and both then call ActivityTask.finishAllActivity(). Because
 * onCreate registers this activity with ActivityTask, that call also covers this screen.
 */
package cn.daltator.android.ui.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ImportFriendActivity extends Activity {

	@ViewInject(R.id.bt_import_friend)
	private Button btImportFriend;
	@ViewInject(R.id.tv_import_friend_text)
	private TextView tvImportFriendText;
	@ViewInject(R.id.bt_ignore)
	private Button btIgnore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_friend_remind);
		// Must run after setContentView and before initFont, because initFont uses the injected
		// views.
		ViewUtils.inject(this);
		ActivityTask.addActivity(this);
		initFont();
		btIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTask.finishAllActivity();
			}
		});
	}

	private void initFont(){

		tvImportFriendText.setTypeface(FontsUtils.getTypeface(this));
		btImportFriend.setTypeface(FontsUtils.getTypeface(this));
		btIgnore.setTypeface(FontsUtils.getTypeface(this));

	}

	@OnClick(R.id.bt_import_friend)
	public void importFriend(View v){

		Intent intent = new Intent(this,AddContactsActivity.class);
		startActivity(intent);
		ActivityTask.finishAllActivity();
	}

}
