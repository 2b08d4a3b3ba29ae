/*
 * Lists the image files of the collect folder, builds their absolute paths and hands them to the
 * grid adapter, keeping allPathList in the same order. The adapter triggers emptyHandler when no
 * pictures remain. mHandler expects a confirmed delete to arrive with the HistoryPicture in
 * msg.obj.
 */
package cn.fensalin.hairstyle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.fensalin.hairstyle.asynctask.SaveToCollectTask;
import cn.fensalin.hairstyle.utils.FileUtil;
import cn.fensalin.hairstyle.utils.SaveOrLoadImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the try-ons SaveToCollectTask saved in its cache folder. A tap opens the full-screen pager,
 * and a long press asks whether to delete.
 */
public class HairTryHistoryFragment extends Fragment {
	private HairTryHistorAdapter adapter;
	private View father;
	private ImageView noTry;
	private ArrayList<String> allPathList;
	/**
	 * Position of the last tapped or long-pressed cell; mHandler uses it to remove the matching
	 * entry from allPathList.
	 */
	private int currentPos;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		father = inflater.inflate(R.layout.history_view, container, false);
		GridView gridView = (GridView) father.findViewById(R.id.gridview);

		noTry = (ImageView) father.findViewById(R.id.noTry);

		File folder = SaveOrLoadImage.getExternalCacheDir(getActivity(),
				SaveToCollectTask.INDIVIDUAL_DIR_COLLECT);
		String[] titles = FileUtil.getImageNames(folder.getAbsolutePath());
		String[] imagePaths = new String[titles.length];
		allPathList = new ArrayList<String>();
		// Each name becomes folder path + separator + name, e.g. folder /x and a.jpg give
		// /x/a.jpg, stored in both the array and allPathList.
		for (int i = 0; i < titles.length; i++) {
			imagePaths[i] = folder.getAbsolutePath() + File.separator
					+ titles[i];
			allPathList.add(imagePaths[i]);
		}
		adapter = new HairTryHistorAdapter(titles, imagePaths, getActivity(),emptyHandler);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 图片的的删除
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Recorded before the dialog opens, because mHandler later removes
				// allPathList[currentPos] when the delete goes through.
				currentPos = position;
				DeletePicDialog dialog = new DeletePicDialog(
						getActivity(),
						R.style.MyDialogStyle,
						"是否删除该图片？",
						parent.getItemAtPosition(position), // 得到当前点中的对象
						mHandler);
				dialog.show();

				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HistoryViewPagerActivity.class);
				currentPos = position;
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pos", currentPos);
				// The whole path list goes to the pager so the user can swipe through every
				// picture, starting at index pos.
				intent.putExtra("allPicUris", allPathList);
				startActivity(intent);
			}
		});
		return father;
	}

	private Handler emptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only ever shows the placeholder; nothing here hides it again.
			noTry.setVisibility(View.VISIBLE);
		}
	};

	// 删除刷新UI
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final HistoryPicture pic = (HistoryPicture) msg.obj;
			adapter.deleteItem(pic);
			// Removing by the same position keeps allPathList aligned with the adapter's list for
			// later taps.
			allPathList.remove(currentPos);
			// The file is deleted on a background thread so disk work stays off the UI thread.
			new Thread() {
				@Override
				public void run() {
					File delFile = new File(pic.getPath());
					delFile.delete();
				}
			}.start();

		}
	};
}
