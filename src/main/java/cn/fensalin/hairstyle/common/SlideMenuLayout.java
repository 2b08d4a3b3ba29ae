/*
 * Builds a horizontal row of tab-style TextViews, one per HairstyleCategory, and reports each
 * selection to the caller through a Handler message. The constructor stores the Activity and
 * Handler and gets an inflater. getSlideMenuLinerLayout then inflates and tags the items,
 * highlights the first, and sends the first request. The shared click listener highlights the
 * clicked item, resets the others and sends another request. The Handler receives these requests
 * through getDataForMenuItem as messages with what 5.
 */
package cn.fensalin.hairstyle.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.vo.HairstyleCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单列表布局管理器
 */

public class SlideMenuLayout {
	private Activity activity;
	private Handler  mHandler;
	
	/**
	 * Holds every item built so far and is never cleared, so a second call to
	 * getSlideMenuLinerLayout appends to the items from the first call.
	 */
	private ArrayList<TextView> menuList = null;
	/**
	 * Set to the last clicked item in onClick.
	 */
	private TextView textView = null;	
	LayoutInflater inflater;
	
	
	public SlideMenuLayout(Activity activity,Handler msgHandler){
		this.activity	= activity;	
		menuList		= new ArrayList<TextView>() ;
		mHandler        = msgHandler;
		inflater        = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getSlideMenuLinerLayout(List<HairstyleCategory> menus, int layoutWidth){
		//使用单排布局的方式
		LinearLayout menuLinerLayout = new LinearLayout(activity);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// One params object is shared by all items, each sized to its own content.
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		menuLinerLayout.setGravity(Gravity.CENTER);
		//添加菜单项
		for(int i = 0 ; i< menus.size(); i++){		
			TextView targetTextView = (TextView)inflater.inflate(R.layout.popwindow_textview, null);
			// The tag holds the category id and is read back in onClick as the key for the data
			// request.
			targetTextView.setTag(menus.get(i).getId());
			targetTextView.setText(menus.get(i).getCateName());
			targetTextView.setTextColor(activity.getResources().getColor(R.color.text_normal));
			targetTextView.setOnClickListener(slideMenuOnClickListener);
			menuLinerLayout.addView( targetTextView , menuLinerLayoutParames);
			
			menuList.add(targetTextView);
			
			// Runs only when the list was empty before this item was added, so only the first item
			// ever built starts highlighted.
			if(menuList.size() == 1 ){
				targetTextView.setBackgroundResource(R.drawable.menu_tab_press);
				targetTextView.setTextColor(activity.getResources().getColor(R.color.text_focus));
				
				// Sends the string "2147483647" rather than this item's tag, so the first request
				// the receiver gets differs from the ids sent on clicks.
				getDataForMenuItem(String.valueOf(Integer.MAX_VALUE), mHandler);
			}
			else{
				targetTextView.setBackgroundResource(R.drawable.menu_tab_normal);
				targetTextView.setTextColor(activity.getResources().getColor(android.R.color.black));
			}
		}
		return menuLinerLayout;
	}
	
	/**
	 * @description 设置菜单项监听器
	 * */
	View.OnClickListener slideMenuOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {	
			
			// toString() turns the stored id into the string that is compared with each item's tag
			// and sent to the handler.
			final String menuTag = v.getTag().toString();
			if( v.isClickable() ){
				textView = (TextView)v;			
				
				//将对应描淡
				textView.setBackgroundResource(R.drawable.menu_tab_press);
				textView.setTextColor(activity.getResources().getColor(R.color.text_focus));
				
				//将不对应项颜色设置为正常
				for(int i = 0 ; i< menuList.size(); i++){
					// Every item whose tag does not equal this string is restyled as unselected.
					if( !menuTag.equals( menuList.get(i).getTag() ) ){
						TextView clickMenu = menuList.get(i);
						
						clickMenu.setBackgroundResource(R.drawable.menu_tab_normal);
						clickMenu.setTextColor(activity.getResources().getColor(android.R.color.black));
					}				
				}
				//获取改菜单分类下模特信息
				getDataForMenuItem(menuTag, mHandler);
			}
		}
	};
	
	/**
	 * @description 根据菜单项tag值获取对应菜单分类下模特信息
	 * */
	public void getDataForMenuItem(String id, Handler updateHandler){
		Message m = updateHandler.obtainMessage();
		// The receiving handler must switch on what 5 and read obj as the id string.
		m.what = 5;
		m.obj  = id;
		updateHandler.sendMessage(m);
	}
	
}
