/*
 * Pages through three full-screen guide images. Only the last image is clickable: tapping it
 * records the app as used, opens login in a new task and closes the guide. The pager creates and
 * removes page views on demand through the adapter below.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.synerex.mobile.R;

/** 第一次使用的引导页: 翻到最后一页点击后记下已使用, 进入登录 */
public class GuideNewActivity extends Activity {

	private final int[] pages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guideview_main);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ImageView iv = new ImageView(GuideNewActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pages[position]);
				// Only the final page, index pages.length - 1 (2 for three pages), gets the click
				// that leaves the guide.
				if (position == pages.length - 1) {
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AppStart.setAppAlreadyUse();
							Intent intent = new Intent(GuideNewActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
				}
				((ViewPager) container).addView(iv, 0);
				return iv;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so an identity
				// check is enough to match them.
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
		});
	}
}
