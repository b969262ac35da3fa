/*
 * Lists phone contacts from ContactUtil as parallel name and number lists and marks numbers
 * already in the "exist" friend list as added; the user can tick any of the other contacts. Ticked
 * rows are tracked by list position. The invite button turns them into InviteFriend pairs and
 * sends them in InviteTask, closing the screen on success. Numbers on both sides pass through
 * trimTel, so differences in formatting do not hide a match.
 */
package cn.daltator.android.ui.activity.friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.adapter.ContactViewHolder;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.ContactUtil;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从通讯录勾选联系人邀请为好友。已是好友的联系人（extra "exist" 中同号码）标为已添加
 */
public class AddContactsActivity extends BaseActivity {

	@ViewInject(R.id.add_contacts_navigationbar)
	private NavigationBar navigationBar;
	@ViewInject(R.id.lv_add_contacts)
	private ListView lvContacts;
	@ViewInject(R.id.bt_add_contacts_invite)
	private Button btInvite;

	private FriendService friendService = new FriendService();
	/**
	 * names and tels are parallel: index i in both lists is one contact, and checked stores these
	 * indices.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> tels = new ArrayList<String>();
	// 已是好友的号码
	private Set<String> existTels = new HashSet<String>();
	// 勾选的位置
	private Set<Integer> checked = new HashSet<Integer>();
	private ContactAdapter adapter = new ContactAdapter();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contacts);
		ViewUtils.inject(this);
		initTitleView();
		btInvite.setTypeface(FontsUtils.getTypeface(this));

		List<Friend> exist = (List<Friend>) getIntent().getSerializableExtra("exist");
		if (exist != null) {
			for (Friend friend : exist) {
				if (friend.getTel() != null) {
					existTels.add(trimTel(friend.getTel()));
				}
			}
		}
		Map<String, String> contacts = ContactUtil.getContactPhones(this);
		// Each map entry becomes one row keyed by contact name, so only one number per name
		// reaches this list. Row order follows the map's iteration order.
		for (Map.Entry<String, String> entry : contacts.entrySet()) {
			names.add(entry.getKey());
			// The number is normalised before it is stored, so the number shown and sent is the
			// trimmed form.
			tels.add(trimTel(entry.getValue()));
		}
		lvContacts.setAdapter(adapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows of existing friends ignore taps, so they can never enter checked.
				if (existTels.contains(tels.get(position))) {
					return;
				}
				// Set.remove returns false when the position was absent, so one tap adds a row and
				// the next removes it; tapping row 4 twice leaves checked unchanged.
				if (!checked.remove(position)) {
					checked.add(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		btInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<InviteFriend> list = new ArrayList<InviteFriend>();
				// The HashSet's iteration order, not the list order, decides the order of the
				// pairs that are sent.
				for (int position : checked) {
					list.add(new InviteFriend(names.get(position), tels.get(position)));
				}
				// An empty selection never starts a request.
				if (list.size() == 0) {
					Toast.makeText(AddContactsActivity.this, "请选择要添加的联系人",
							Toast.LENGTH_SHORT).show();
				} else {
					new InviteTask().execute(list);
				}
			}
		});
	}

	private void initTitleView() {
		navigationBar.setTitleText("添加好友");
		navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
		navigationBar.setRightButtonVisible(View.GONE);
		navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
			@Override
			public void onLeftClickListener() {
				AddContactsActivity.this.finish();
			}

			@Override
			public void onRightClickListener() {

			}
		});
	}

	/**
	 * 去掉空格、横线和 +86，便于与好友号码比较
	 */
	private static String trimTel(String tel) {
		// For example, "+86 138-0013-8000" becomes "13800138000". Only a leading "+86" is
		// stripped, so a number starting "0086" is kept as it is.
		tel = tel.replace(" ", "").replace("-", "");
		return tel.startsWith("+86") ? tel.substring(3) : tel;
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.add_contacts_item, parent, false);
			}
			// The holder fields are static and are looked up again on every call, so they refer
			// only to the row being bound at that moment.
			ContactViewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_contact_name);
			ContactViewHolder.phoneTextView = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			ContactViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contact_check);
			ContactViewHolder.userNameTv.setTypeface(FontsUtils.getTypeface(AddContactsActivity.this));
			ContactViewHolder.phoneTextView.setTypeface(FontsUtils.getTypeface(AddContactsActivity.this));

			boolean isExist = existTels.contains(tels.get(position));
			ContactViewHolder.userNameTv.setText(names.get(position));
			// Existing friends show the number followed by an added marker, with a disabled,
			// ticked box. Other rows are ticked only if their position is in checked.
			ContactViewHolder.phoneTextView.setText(isExist ? tels.get(position) + "  已添加"
					: tels.get(position));
			ContactViewHolder.checkBox.setEnabled(!isExist);
			ContactViewHolder.checkBox.setChecked(isExist || checked.contains(position));
			return convertView;
		}
	}

	/**
	 * 邀请勾选的联系人
	 */
	private class InviteTask extends AsyncTask<List<InviteFriend>, Integer, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogManager.showLoading(AddContactsActivity.this, "正在邀请...");
		}

		@Override
		protected Map<String, Object> doInBackground(List<InviteFriend>... params) {
			// params[0] is the single list passed to execute.
			return friendService.inviteFriends(token, params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			DialogManager.dimissDialog();
			if (map == null) {
				Toast.makeText(AddContactsActivity.this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else if ((Integer) map.get("flag") == 1) {
				Toast.makeText(AddContactsActivity.this, (String) map.get("msg"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddContactsActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on an error the ticks stay in place, so the
				// user can try again.
				finish();
			}
		}
	}
}
