/*
 * Shows one saved picture from a local file with its set name, intro and face text, plus a top and
 * a bottom bar that the user shows or hides by tapping the image. newInstantce puts the picture
 * object into the arguments bundle under "picture", and onCreateView reads it back, so the
 * fragment must be built through that factory or getArguments() returns null. The image loads
 * through the shared ImageLoader singleton, and a spinner shows while it loads. The back, share
 * and collect buttons all send their clicks to onClick, and save results from SavePhotoTask come
 * back through mHandler.
 */
package cn.fensalin.hairstyle.fragment;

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

import cn.fensalin.hairstyle.activity.R;
import cn.fensalin.hairstyle.activity.ShareListChooseDialog;
import cn.fensalin.hairstyle.asynctask.SavePhotoTask;
import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.vo.AdPictureVO;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class CollectionViewImageFragment extends Fragment implements OnClickListener {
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
	
	/**
	 * Stores the picture as a Serializable argument so that it is still there when the system
	 * recreates the fragment from its saved arguments.
	 */
	public static CollectionViewImageFragment newInstantce(AdPictureVO vo){
		CollectionViewImageFragment vf=new CollectionViewImageFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("picture", vo);
		vf.setArguments(bundle);
		return vf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mContainer = inflater.inflate(R.layout.cover_detail, container, false);
		mShowImage = (ImageView) mContainer.findViewById(R.id.currentCoverImage);
		vo=(AdPictureVO)getArguments().getSerializable("picture");
		mTopContainer=(LinearLayout) mContainer.findViewById(R.id.topBar);
		mBottomContainer=(ScrollView)mContainer.findViewById(R.id.bottomBar);
		picSetName=(TextView)mContainer.findViewById(R.id.picSetName);
		picContent=(TextView)mContainer.findViewById(R.id.picContent);
		picFace=(TextView)mContainer.findViewById(R.id.picFace);
		picSetName.setText(vo.getPicSetName());
		picContent.setText(vo.getIntro());
		// A null or empty URI shows the loading drawable. Decoded bitmaps are cached in memory and
		// on disc, so showing the same file again skips decoding.
		options=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.general_loading).cacheInMemory().cacheOnDisc().build();
		// The face text comes ready-made from the picture object here. The other viewer builds it
		// from the face list.
		picFace.setText("适用脸型："+vo.getFaceString());
		backBtn=(ImageButton)mContainer.findViewById(R.id.goback);
		backBtn.setOnClickListener(this);
		shareBtn=(ImageButton)mContainer.findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		collectBtn=(ImageButton)mContainer.findViewById(R.id.collect);
		// The button is hidden but still has a listener, so the collect case in onClick runs only
		// if something makes it visible.
		collectBtn.setVisibility(View.GONE);
		collectBtn.setOnClickListener(this);
		mShowImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both bars follow the top bar's state, so they always toggle together. INVISIBLE
				// keeps their layout space, so the image does not shift.
				if(mTopContainer.getVisibility()==View.VISIBLE){
				   mTopContainer.setVisibility(View.INVISIBLE);
				   mBottomContainer.setVisibility(View.INVISIBLE);
				}else{
				   mTopContainer.setVisibility(View.VISIBLE);
				   mBottomContainer.setVisibility(View.VISIBLE); 
				}
			}
			
		});
		// Declared final so that the anonymous listener below can capture it.
		final ProgressBar spinner = (ProgressBar) mContainer.findViewById(R.id.coverloading);
		ImageLoader.getInstance().displayImage("file://"+vo.getPath(), mShowImage, options, new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The spinner is hidden on failure as well as on success. A cancelled load leaves
				// it as it was.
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
			getActivity().finish();
			break;
		case R.id.share:
			// The dialog gets the trimmed face label exactly as it is displayed, with its prefix
			// included, together with the picture's id, intro and path.
			ShareListChooseDialog dialog = new ShareListChooseDialog(getActivity(),vo.getId(),picFace.getText().toString().trim(), vo.getIntro(), vo.getPath(),R.style.MyDialogStyle);
			dialog.show();
			break;
		case R.id.collect:
			// The drawing cache must be enabled before getDrawingCache, which returns the bitmap
			// as the image is currently drawn, not the source file.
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
			// Codes other than the three below show nothing. The handler is bound to the thread
			// that creates the fragment, so messages are handled there.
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
