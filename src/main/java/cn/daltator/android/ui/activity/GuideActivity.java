/*
 * Builds one page for each entry of TEXTS, each with the matching COLORS background, and shows the
 * pages in a ViewPager through an adapter over the prebuilt views. Only the last page shows the
 * start button. Tapping it stores the installed flag in shared preferences, opens MainActivity and
 * finishes this screen, so pressing back does not return to the guide.
 */
package cn.daltator.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次安装的引导页。最后一页的“立即体验”记下已安装，之后启动直接进入主界面
 */
public class GuideActivity extends Activity {

	private static final String[] TEXTS = { "挑选礼物", "记住重要的人", "提醒重要的日子" };
	/**
	 * Must be at least as long as TEXTS, because page i uses COLORS[i]; a shorter array throws on
	 * the missing index.
	 */
	private static final String[] COLORS = { "#7e4989", "#e0687c", "#4a90c2" };

	@ViewInject(R.id.vp_guide)
	private ViewPager viewPager;

	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewUtils.inject(this);
		for (int i = 0; i < TEXTS.length; i++) {
			// Each page is inflated with the pager as parent, for its layout params, but is not
			// attached to it; the adapter adds and removes the pages.
			View page = getLayoutInflater().inflate(R.layout.guide_page, viewPager, false);
			page.setBackgroundColor(Color.parseColor(COLORS[i]));
			TextView tvText = (TextView) page.findViewById(R.id.tv_guide_text);
			tvText.setText(TEXTS[i]);
			tvText.setTypeface(FontsUtils.getTypeface(this));
			pages.add(page);
		}
		// 最后一页显示“立即体验”
		Button btStart = (Button) pages.get(pages.size() - 1).findViewById(R.id.bt_guide_start);
		btStart.setTypeface(FontsUtils.getTypeface(this));
		btStart.setVisibility(View.VISIBLE);
		btStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously before the next screen starts. MODE_MULTI_PROCESS
				// makes other processes reload the file and see the new flag.
				getSharedPreferences(ConstantValues.APP_FIRST_INSTALL, MODE_MULTI_PROCESS)
						.edit().putBoolean(ConstantValues.APP_IS_INSTALLED, true).commit();
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The pages are prebuilt and kept in the list, so this method only attaches the
				// stored view and returns that view as the key isViewFromObject compares.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
