/*
 * Lets the user pick one person from two lists passed in the intent, "guiren" and "friend", each a
 * Serializable List<Friend> shown in its own MyListView through ChooseFriendAdapter. Tapping a row
 * puts that Friend under the "friend" extra, sets RESULT_OK and finishes, so the caller receives
 * the choice as an activity result. The back button finishes without setting a result, which
 * Android reports as RESULT_CANCELED.
 */
package cn.daltator.android.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.ui.adapter.ChooseFriendAdapter;
import cn.daltator.android.ui.widget.view.MyListView;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

public class ChooseFriendsActivity extends Activity {

	@ViewInject(R.id.lv_friend_choose_friend)
	private MyListView friendListView;
	@ViewInject(R.id.lv_guiren_choose_friend)
	private MyListView guirenListView;
	@ViewInject(R.id.nav_choose_friend)
	private NavigationBar navigationBar;
	@ViewInject(R.id.tv_friend_choose_count)
	private TextView tvCountFriend;
	@ViewInject(R.id.tv_guiren_choose_count)
	private TextView tvCountGuiren;

	private List<Friend> friends;
	private List<Friend> guirens;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_friend);
		// Must come before initFont and initView, which use the injected text views.
		ViewUtils.inject(this);

		initFont();
		initNavTitle();
		intent = getIntent();
		if (intent != null) {
			// Unchecked casts: each extra is expected to hold a List<Friend>, and a missing extra
			// gives null.
			guirens = (List<Friend>) intent.getSerializableExtra("guiren");
			friends = (List<Friend>) intent.getSerializableExtra("friend");
		}
		initView();
		// An adapter is attached only for a list that was passed in, so a missing list leaves its
		// view empty.
		if (guirens != null) {//有的话就把数据加进来
			ChooseFriendAdapter guirenAdapter = new ChooseFriendAdapter(this,
					guirens);
			guirenListView.setAdapter(guirenAdapter);
		}if (friends != null) {
			ChooseFriendAdapter friendsAdapter = new ChooseFriendAdapter(this,
					friends);
			friendListView.setAdapter(friendsAdapter);
		}

		// Sets a new adapter over the same friends list, replacing the one set just above; unlike
		// that step, it runs whether or not friends is null.
		ChooseFriendAdapter friendAdapter = new ChooseFriendAdapter(this,
				friends);
		friendListView.setAdapter(friendAdapter);

		guirenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//item的点击监听。
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent=new Intent(ChooseFriendsActivity.this,PresentPurchaseActivity.class);
				// position indexes guirens directly because the adapter was built from that same
				// list. The cast selects the Serializable overload of putExtra.
				intent.putExtra("friend",(Serializable) guirens.get(position));

				// The intent set here is what the starting activity receives as result data once
				// finish() runs.
				setResult(RESULT_OK, intent);

				finish();



			}
		});
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//item的点击监听。
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ChooseFriendsActivity.this,PresentPurchaseActivity.class);
				// Same pattern as the guiren list, but indexing friends.
				intent.putExtra("friend",(Serializable) friends.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void initView() {

		// The two header labels are fixed text: "my benefactors" over the guiren list and "my
		// friends" over the friend list.
		tvCountGuiren.setText("我的贵人");
		tvCountFriend.setText("我的好友");
	}

	private void initNavTitle() {
		navigationBar.setTitleText(" 选择送礼好友");
		navigationBar.setRightButtonVisible(View.GONE);
		navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
		navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {

			@Override
			public void onRightClickListener() {

			}

			@Override
			public void onLeftClickListener() {
				finish();

			}
		});
	}

	private void initFont() {
		tvCountGuiren.setTypeface(FontsUtils.getTypeface(this));
		tvCountFriend.setTypeface(FontsUtils.getTypeface(this));
	}
}
