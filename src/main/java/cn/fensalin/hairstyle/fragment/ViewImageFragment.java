/*
 * Shows one picture with its set name, intro and the names of its face types, plus top and bottom
 * bars that a tap on the image shows or hides. newInstantce stores the picture and a flag in the
 * arguments. onCreateView reads both back, fills the views and starts loading the image through
 * the shared ImageLoader while a spinner shows. The flag decides whether back only closes the host
 * activity or first brings up MainActivity. Collect takes a snapshot of the shown image for
 * SavePhotoTask, which reports its result to mHandler as toasts.
 */
package cn.fensalin.hairstyle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fensalin.hairstyle.activity.MainActivity;
import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.activity.ShareListChooseDialog;
import cn.fensalin.hairstyle.asynctask.SavePhotoTask;
import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.vo.AdPictureVO;
import cn.fensalin.hairstyle.vo.Face;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ViewImageFragment extends Fragment implements OnClickListener {
	private View mContainer;
	private DisplayImageOptions options;
	private ImageView mShowImage;
	private AdPictureVO vo;
	private LinearLayout mTopContainer;
	private ScrollView mBottomContainer;
	private ImageButton backBtn;
	private ImageButton shareBtn;
	private ImageButton collectBtn;
	private TextView picSetName;
	private TextView picContent;
	private TextView picFace;
	private boolean isFromBroadCast;
	
	/**
	 * The isBroadcast flag travels with the arguments, so recreation keeps the back behaviour
	 * chosen here.
	 */
	public static ViewImageFragment newInstantce(AdPictureVO vo,boolean isbroadcast){
		ViewImageFragment vf=new ViewImageFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("picture", vo);
		bundle.putBoolean("isBroadcast", isbroadcast);
		vf.setArguments(bundle);
		return vf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		mContainer = inflater.inflate(R.layout.cover_detail, container, false);
		mShowImage = (ImageView) mContainer.findViewById(R.id.currentCoverImage);
		vo=(AdPictureVO)getArguments().getSerializable("picture");
		// Bundle.getBoolean returns false when the key is absent, so a fragment without the flag
		// acts as if it was not opened from a broadcast.
		isFromBroadCast=getArguments().getBoolean("isBroadcast");
		mTopContainer=(LinearLayout) mContainer.findViewById(R.id.topBar);
		mBottomContainer=(ScrollView)mContainer.findViewById(R.id.bottomBar);
		picSetName=(TextView)mContainer.findViewById(R.id.picSetName);
		picContent=(TextView)mContainer.findViewById(R.id.picContent);
		picFace=(TextView)mContainer.findViewById(R.id.picFace);
		picSetName.setText(vo.getPicSetName());
		picContent.setText(vo.getIntro());
		options=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.general_loading).cacheInMemory().cacheOnDisc().build();
		// Joins the face names with commas. For faces A, B and C, i = 0 and 1 each append a name
		// and a comma, and i = 2 is size - 1, so it appends only "C", giving "A,B,C". An empty
		// list leaves just the label. A null list leaves the text from the layout.
		if(vo.getFaces()!=null){
			StringBuilder sb=new StringBuilder();
			int size=vo.getFaces().size();
			for(int i=0;i<size;i++){
				Face face=vo.getFaces().get(i);
				if(i==size-1){
					sb.append(face.getfName());
				}else{
					sb.append(face.getfName());
					sb.append(",");
				}
			}
			picFace.setText("适用脸型："+sb);
		}
		backBtn=(ImageButton)mContainer.findViewById(R.id.goback);
		backBtn.setOnClickListener(this);
		shareBtn=(ImageButton)mContainer.findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		collectBtn=(ImageButton)mContainer.findViewById(R.id.collect);
		collectBtn.setOnClickListener(this);
		mShowImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTopContainer.getVisibility()==View.VISIBLE){
				   mTopContainer.setVisibility(View.INVISIBLE);
				   mBottomContainer.setVisibility(View.INVISIBLE);
				}else{
				   mTopContainer.setVisibility(View.VISIBLE);
				   mBottomContainer.setVisibility(View.VISIBLE); 
				}
			}
			
		});
		final ProgressBar spinner = (ProgressBar) mContainer.findViewById(R.id.coverloading);
		// The path is passed as it is, so it must already carry a scheme the loader accepts.
		ImageLoader.getInstance().displayImage(vo.getPath(), mShowImage, options, new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}});
		return mContainer;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback:
		    // When opened from a broadcast, MainActivity is started first.
		    // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead
		    // of stacking a second one, and then this activity finishes.
		    if(isFromBroadCast){
		    	Intent intent=new Intent(getActivity(), MainActivity.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	startActivity(intent);
		    	getActivity().finish();
		    }else{
		    	getActivity().finish();
		    }
		    break;
		case R.id.share:
			mShowImage.setDrawingCacheEnabled(true);
			// The face text sent to the dialog is the label plus the joined names, or the layout's
			// text when the picture has no face list.
			ShareListChooseDialog dialog = new ShareListChooseDialog(getActivity(),vo.getId(),picFace.getText().toString().trim(), vo.getIntro(), vo.getPath(),R.style.MyDialogStyle);
			dialog.show();
			break;
		case R.id.collect:
			// getDrawingCache returns the image view's rendered bitmap only after caching is
			// enabled. The task receives that bitmap together with the picture, the activity and
			// the handler for its result.
			mShowImage.setDrawingCacheEnabled(true);
			Bitmap bitmap=mShowImage.getDrawingCache();
			SavePhotoTask task=new SavePhotoTask(getActivity(),mHandler,vo,bitmap);
			task.execute();
			break;
		}
		
	}
	 
	// Result codes reported back by SavePhotoTask
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes other than the three below are ignored.
			switch(msg.what){
			case Constant.SAVE_SUCCESS:
				Toast.makeText(getActivity(), "已收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case Constant.HAS_SAVED_MESSAGE:
				Toast.makeText(getActivity(), "您已收藏过该款发型", Toast.LENGTH_SHORT).show();
				break;
			case Constant.SAVE_FAILURE:
				Toast.makeText(getActivity(),"很遗憾，收藏失败",Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
