/*
 * Builds the settings tab, where every row is routed through one shared click handler. Six rows
 * open another screen, and the help row reopens the guide pages with a flag set. The version row
 * asks the Umeng update agent for a check and reports the result itself, using the context
 * captured in onCreate, so onCreate must run before any tap.
 */
package cn.fensalin.hairstyle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; the row lookups and the return value both use this one view.
	 */
	private View father;
	/**
	 * Application context rather than the activity; the update callback uses it for the update
	 * dialog and its toasts.
	 */
	private Context globalContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("SettingsFragment","onCreate");
		super.onCreate(savedInstanceState);
		globalContext = this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SettingsFragment","onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		father = inflater.inflate(R.layout.main_tab_settings, container, false);
		father.findViewById(R.id.app_container).setOnClickListener(this);
		father.findViewById(R.id.feedback_container).setOnClickListener(this);
		father.findViewById(R.id.help_container).setOnClickListener(this);
		father.findViewById(R.id.checkversion_container).setOnClickListener(this);
		father.findViewById(R.id.reminder_container).setOnClickListener(this);
		father.findViewById(R.id.me_container).setOnClickListener(this);
		father.findViewById(R.id.collect_container).setOnClickListener(this);
		return father;
	}

	@Override
	public void onClick(View v) {
		// Each case matches a row id registered in onCreateView; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.collect_container: 
			this.startActivity(new Intent(this.getActivity(), CollectionFragmentActivity.class));
			break;
		case R.id.app_container: 
			this.startActivity(new Intent(this.getActivity(), BoutiqueListActivity.class));
			break;
		case R.id.reminder_container: 
			this.startActivity(new Intent(this.getActivity(), ReminderActivity.class));
			break;
		case R.id.feedback_container: 
			this.startActivity(new Intent(this.getActivity(), FeedbackActivity.class));
			break;
		case R.id.me_container: 
			this.startActivity(new Intent(this.getActivity(), AboutMeActivity.class));
			break;
		case R.id.help_container: 
			Intent iGuide = new Intent(this.getActivity(), GuidePage.class);
			// Only the help row sets VIEW_HELP, to true, on the GuidePage intent.
			iGuide.putExtra(Extra.VIEW_HELP, true);
			this.startActivity(iGuide);
			break;
		case R.id.checkversion_container:
			UmengUpdateAgent.update(globalContext);
			// Auto popup is off, so the listener below decides what to show: the update dialog for
			// status 0, a toast for 1, 2 or 3, and nothing for any other status.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(globalContext,
								updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(globalContext, "已经是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(globalContext, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(globalContext, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			break;
		default:
			break;
		}
	}
	

}
