/*
 * Lets the user browse four built-in model pictures in a pager and send the chosen one to
 * MainActivity. Each page is an ImageView created once in onCreate, and its tag holds its drawable
 * id. The adapter adds and removes these same views as pages come and go, and the choose button
 * reads the tag of the current page. A tip overlay shows until it is tapped, and that dismissal is
 * stored in the activity's preferences.
 */
package cn.fensalin.hairstyle.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TakeModelActivity extends Activity implements View.OnClickListener{

	private Button chooseModelBtn;
	
	private ImageView takemodelTipView;
	
	private ViewPager mViewPager;
	ArrayList<ImageView> allViews;
	
	/**
	 * Drawable ids in page order; each one also becomes its view's tag.
	 */
	private int modelFirst = R.drawable.sys_model;
	private int modelSecond = R.drawable.modelsecond;
	private int modelThird = R.drawable.modelthird;
	private int modelFourth = R.drawable.modelfourth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takemode);
		
		takemodelTipView = (ImageView)findViewById(R.id.takemodel_tip);
		// getPreferences is scoped to this activity, so the flag is seen only here.
		SharedPreferences pre = getPreferences(MODE_PRIVATE);
		// A missing flag reads as false, so the tip shows on the first visit. Tapping it stores
		// true, and it stays hidden on later visits.
		if(!pre.getBoolean(Extra.TAKE_MODEL_TIP, false)){
			takemodelTipView.setVisibility(View.VISIBLE);
			takemodelTipView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					takemodelTipView.setVisibility(View.GONE);
					SharedPreferences.Editor editor=pre.edit();
					editor.putBoolean(Extra.TAKE_MODEL_TIP, true);
					// commit writes to storage before returning.
					editor.commit();
				}
				
			});
		}
		
		chooseModelBtn = (Button) findViewById(R.id.chooseModel);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		chooseModelBtn.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// List order is page order: index 0 holds modelFirst and index 3 holds modelFourth, so
		// getCount returns 4.
		allViews = new ArrayList<ImageView>();
		ImageView firstView = new ImageView(this);
		firstView.setTag(modelFirst);
		firstView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		firstView.setImageResource(modelFirst);
		allViews.add(firstView);
		
		ImageView secondView = new ImageView(this);
		secondView.setTag(modelSecond);
		secondView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		secondView.setImageResource(modelSecond);
		allViews.add(secondView);
		
		ImageView thirdView = new ImageView(this);
		thirdView.setTag(modelThird);
		thirdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thirdView.setImageResource(modelThird);
		allViews.add(thirdView);
		
		ImageView fourthView = new ImageView(this);
		fourthView.setTag(modelFourth);
		fourthView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fourthView.setImageResource(modelFourth);
		allViews.add(fourthView);
		
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This works because instantiateItem returns the page view itself as its key
				// object.
				return view == object;
			}

			@Override
			public int getCount() {
				return allViews.size();
			}

			// Removing the view lets instantiateItem add the same instance again later, since a
			// view that already has a parent cannot be added again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(allViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(allViews.get(position));
				return allViews.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:{
			this.finish();
			break;
		}
		case R.id.chooseModel:{
			// For example, with the pager on page 2 the tag is modelThird, and that drawable id is
			// sent as the modeluri extra.
			ImageView iv = allViews.get(mViewPager.getCurrentItem());
			final Intent data = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP closes every activity above it,
			// this one included.
			data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			data.putExtra("modeluri", (Integer)iv.getTag());
			startActivity(data);
			break;
		}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
