/*
 * Shows saved pictures in a pull-to-refresh grid backed by a PictureAdapter. The adapter is built
 * in onActivityCreated, refilled from page 0 on each onResume, and grows by one page per pull. A
 * tap opens CollectionViewPagerActivity at the tapped item, and a long press opens a
 * DeletePicDialog that is handed mHandler. The adapter reports empty and non-empty states through
 * emptyHandler, and listeners set in onCreateView reach the adapter only when they fire.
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

import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.Serializable;

public class MyCollectionFragment extends Fragment
{
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	public final static int DELETE_MESSAGE = 0x0D;
	private PictureAdapter adapter;
	/**
	 * Last page requested: reset to 0 in onResume and incremented before each pull load, so pulls
	 * after a resume fetch pages 1, 2, 3 and so on.
	 */
	private int currentPage = 0;
	private View father;
	private ImageView noMarterial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		father = inflater.inflate(R.layout.main_tab_collect, container, false);
		noMarterial = (ImageView) father.findViewById(R.id.noMarterial);
		mPullRefreshGridView = (PullToRefreshGridView) father.findViewById(R.id.collectionGridView);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Returning true consumes the long press so it is not also handled as a click.
				DeletePicDialog dialog = new DeletePicDialog(getActivity(), R.style.MyDialogStyle, "是否删除该图片？",
						parent.getItemAtPosition(position), mHandler);
				dialog.show();
				return true;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), CollectionViewPagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pos", position);
				// The cast holds only while the adapter's list is serializable, as its initial
				// ArrayList is; the position indexes into that same list.
				intent.putExtra("picList", (Serializable) adapter.getPictures());
				startActivity(intent);
			}
		});
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Both pull directions load the next page; an empty page beyond 0 adds nothing and
				// sends no message.
				adapter.loadOnePageData(++currentPage);
				mPullRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				adapter.loadOnePageData(++currentPage);
				mPullRefreshGridView.onRefreshComplete();
			}

		});
		return father;
	}

	/**
	 * Built with the default constructor, so messages are handled on the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DELETE_MESSAGE:
					// The DELETE_MESSAGE case expects the picture as msg.obj.
					final AdPictureVO pic = (AdPictureVO) msg.obj;

					// 在后台线程中直接删除文件
					new Thread()
					{
						public void run()
						{
							// Only the file removal runs off this thread; deleteItem drops the
							// list entry and database row at once.
							File delFile = new File(pic.getPath());
							delFile.delete();
						}
					}.start();
					adapter.deleteItem(pic);
					break;

				default:
					break;
			}
		}

	};
	
	/**
	 * What 0 shows the empty image. The adapter sends it when there is nothing to show, and what 1
	 * when pictures were added.
	 */
	private Handler emptyHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{
			noMarterial.setVisibility(msg.what == 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing first keeps a return to this fragment from appending page 0 a second time.
		adapter.clearData();
		currentPage = 0;
		adapter.loadOnePageData(0);

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		// Retains this instance, with its adapter and page counter, when the activity is
		// recreated.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mGridView already exists; the application context is used.
		adapter = new PictureAdapter(getActivity().getApplicationContext(), emptyHandler);
		mGridView.setAdapter(adapter);
	};

}
