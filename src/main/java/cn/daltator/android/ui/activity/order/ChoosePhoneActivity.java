/*
 * Reads the device contacts on a background thread and turns each contact name into a SortModel
 * that holds a digits-and-symbols phone and a sort letter taken from the name's pinyin. The models
 * are sorted with PinyinComparator and shown in a ListView through ChoosePhoneAdapter.
 * contactPhones and sourceDataList are filled by LoadContactsTask, and onPostExecute then builds
 * the adapter. Both the letter bar jump and row clicks therefore depend on loading having
 * finished.
 */
package cn.daltator.android.ui.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.SortModel;
import cn.daltator.android.ui.adapter.ChoosePhoneAdapter;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.ui.widget.view.SideBar;
import cn.daltator.android.utils.CharacterParser;
import cn.daltator.android.utils.ContactUtil;
import cn.daltator.android.utils.PinyinComparator;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the phone's contacts, sorted by the pinyin initial of each name, with a side
 * letter bar for jumping. The picked name and phone are returned with RESULT_OK.
 */
public class ChoosePhoneActivity extends Activity {

	private ChoosePhoneAdapter adapter;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.country_lvcountry)
	private ListView sortListView;
	@ViewInject(R.id.nav_choose_phone)
	private NavigationBar navigationBar;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<SortModel> sourceDataList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Maps each contact name to its number; the names come from its keys, so each name appears
	 * once with one number.
	 */
	private Map<String, String> contactPhones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_phone);
		ViewUtils.inject(this);
		// 初始化
		iniNavView();
		// Looks up the same ids that ViewUtils.inject already bound, so the fields point to the
		// same views.
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		// Runs last, because it uses sideBar, dialog and sortListView found above.
		initContact();
	}

	private void iniNavView() {
		navigationBar.setTitleText("选择电话号码");
		navigationBar.setRightButtonVisible(View.GONE);
		navigationBar.setTitleLeftButtonBackground(getResources().getDrawable(
				R.mipmap.icon_back));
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

	private void initContact() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// Gives the side bar the dialog TextView it works with while letters are touched.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置

				try {
					// adapter stays null until LoadContactsTask finishes, so a touch before then
					// throws and lands in the catch. A position of -1 is treated as no row for
					// that letter.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// sourceDataList is the same sorted list the adapter shows, so positions match.
				SortModel sortModel = sourceDataList.get(position);
				Toast.makeText(
						ChoosePhoneActivity.this,
						sortModel.getName() + "："
								+ sortModel.getPhone(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ChoosePhoneActivity.this,
						OrderCommitActivity.class);
				// If the model has no phone, the name is sent in the "phone" extra in its place.
				if (sortModel.getPhone()==null) {
					intent.putExtra("phone", sortModel.getName());
				}else{
					intent.putExtra("phone", sortModel.getPhone());
				}
				intent.putExtra("name", sortModel.getName());
				// RESULT_OK plus the "phone" and "name" extras go back to the starting activity
				// once finish() runs.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		new LoadContactsTask().execute();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] names) {
		// Builds one SortModel per name in input order; sorting is left to the caller.
		List<SortModel> sortList = new ArrayList<SortModel>();

		for (int i = 0; i < names.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(names[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(names[i]);
			// Takes the first pinyin character upper-cased, e.g. pinyin "zhangsan" gives "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// contactPhones maps name to number. Dashes and spaces are stripped, such as
			// "138-0000 0000" → "13800000000".
			sortModel.setPhone(contactPhones.get(names[i]).replace("-", "")
					.replace(" ", ""));

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// Only a single letter A–Z is kept. Names that start with, e.g., a digit get "#"
				// instead.
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			sortList.add(sortModel);
		}
		return sortList;

	}

	/**
	 * The Integer params and progress are unused. The result is 1 when contacts were loaded on
	 * this run and -1 otherwise.
	 */
	private class LoadContactsTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			int flag = -1;
			// True only while both fields are still null, so the contacts are read at most
			// once.
			if (contactPhones == sourceDataList) {
				// Reads the contacts here, off the main thread; onPostExecute then uses the lists
				// on the main thread.
				contactPhones = ContactUtil.getContactPhones(ChoosePhoneActivity.this);
				flag = 1;
				if (sourceDataList == null) {
					List<String> contactNames = new ArrayList<String>();

					// The order of the key set is whatever the returned map gives, and the sort
					// below sets the final order.
					Iterator<String> it = contactPhones.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						contactNames.add(key);
					}

					// Every name passed here is a key of contactPhones, so the lookup in
					// filledData finds a number for each one.
					sourceDataList = filledData(contactNames.toArray(new String[0]));

					// 根据a-z进行排序源数据
					Collections.sort(sourceDataList, pinyinComparator);
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Only a run that loaded the contacts creates the adapter, and a run that returns -1
			// leaves the list as it is.
			if (result==1) {
				adapter = new ChoosePhoneAdapter(ChoosePhoneActivity.this, sourceDataList);
				// 设置适配器
				sortListView.setAdapter(adapter);
			}

		}

	}

}
