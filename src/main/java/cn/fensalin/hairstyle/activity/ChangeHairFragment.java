package cn.fensalin.hairstyle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fensalin.hairstyle.asynctask.HairstyleGetTask;
import cn.fensalin.hairstyle.asynctask.SaveToCollectTask;
import cn.fensalin.hairstyle.common.Constant;
import cn.fensalin.hairstyle.common.HairstylePopWindow;
import cn.fensalin.hairstyle.common.SingleMultiTouchImageView;
import cn.fensalin.hairstyle.vo.HairstyleCategory;
import cn.fensalin.hairstyle.vo.HairstyleVO;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换发型: the model picture with the chosen hair on it. The hair bar (HairstylePopWindow) offers the
 * built-in hairstyles from assets/hairs and the server's, page by page: choosing a server category
 * again loads its next page.
 */
public class ChangeHairFragment extends Fragment implements View.OnClickListener {
	/**
	 * Task codes given to HairstyleGetTask, which returns them in arg1 of message 3.
	 */
	public static final int CATEGORY_TASK = 1;
	public static final int HAIR_TASK = 2;

	private View father;
	private View mContainer;
	private ImageView modelView;
	private SingleMultiTouchImageView hairView;
	private SingleMultiTouchImageView.Img mHairImg;
	private HairstylePopWindow popWindow;
	/**
	 * Server pages loaded so far, by category id.
	 */
	private SparseIntArray loadedPages = new SparseIntArray();
	/**
	 * Each server category's first page, to which the popup appends the later ones. The popup
	 * holds it only weakly, so it is kept here.
	 */
	private SparseArray<List<HairstyleVO>> serverHairs = new SparseArray<List<HairstyleVO>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		father = inflater.inflate(R.layout.change_hair, container, false);
		mContainer = father.findViewById(R.id.change_container);
		modelView = (ImageView) father.findViewById(R.id.model_iv);
		hairView = (SingleMultiTouchImageView) father.findViewById(R.id.hair_view);
		hairView.setmHandler(mHandler);
		// The view is built again each time the tab comes back; the hair keeps its place.
		if (mHairImg != null) {
			hairView.setLoadAgain(mHairImg);
		}
		father.findViewById(R.id.btn_camera).setOnClickListener(this);
		father.findViewById(R.id.btn_model).setOnClickListener(this);
		father.findViewById(R.id.btn_save).setOnClickListener(this);
		father.findViewById(R.id.btn_share).setOnClickListener(this);
		showModel(getActivity().getIntent());
		if (popWindow == null) {
			popWindow = new HairstylePopWindow(getActivity(), 0, mHandler);
			new HairstyleGetTask(getActivity(), 1, "0", mHandler).execute(CATEGORY_TASK);
		}
		return father;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHairImg = hairView.getmImage();
		popWindow.dismiss();
	}

	/**
	 * The model chosen in TakeModelActivity ("modeluri"), or the photo from CameraActivity
	 * ("adjustface" with the saved picture's uri in "result"); else the layout's sys_model.
	 */
	private void showModel(Intent intent) {
		int modelId = intent.getIntExtra("modeluri", 0);
		if (modelId != 0) {
			modelView.setImageResource(modelId);
		} else if (intent.getBooleanExtra(Extra.ADJUST_FACE, false)) {
			Uri result = intent.getParcelableExtra(Extra.RESULT_BITMAP);
			try {
				modelView.setImageBitmap(BitmapFactory.decodeStream(getActivity().getContentResolver()
						.openInputStream(result)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the hair bar at the bottom of the screen, or closes it when it is open.
	 */
	public void showHairBar() {
		if (popWindow.isShowing()) {
			popWindow.dismiss();
		} else {
			popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			startActivity(new Intent(getActivity(), CameraActivity.class));
			break;
		case R.id.btn_model:
			startActivity(new Intent(getActivity(), TakeModelActivity.class));
			break;
		case R.id.btn_save:
			new SaveToCollectTask(getActivity(), mHandler, getComposite()).execute();
			break;
		case R.id.btn_share:
			// The composite goes to the share screens as a file; the next share overwrites it.
			File shareFile = new File(getActivity().getCacheDir(), "share.png");
			try {
				FileOutputStream fos = new FileOutputStream(shareFile);
				getComposite().compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new ShareListChooseDialog(getActivity(), "", "", "换你个头", shareFile.getAbsolutePath(),
					R.style.MyDialogStyle).show();
			break;
		}
	}

	/**
	 * The model with the hair on it, as shown.
	 */
	private Bitmap getComposite() {
		Bitmap bitmap = Bitmap.createBitmap(mContainer.getWidth(), mContainer.getHeight(), Bitmap.Config.ARGB_8888);
		mContainer.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void chooseCategory(String menuId) {
		int id = Integer.parseInt(menuId);
		if (id == Integer.MAX_VALUE || id == Integer.MAX_VALUE - 1) {
			popWindow.updateCurrentAdapter(id, loadBuiltInHairs(id == Integer.MAX_VALUE ? "女士" : "男士"));
		} else {
			new HairstyleGetTask(getActivity(), loadedPages.get(id) + 1, menuId, mHandler).execute(HAIR_TASK);
		}
	}

	/**
	 * The built-in hairstyles of one category, listed in assets/hairs/hairs.json.
	 */
	private List<HairstyleVO> loadBuiltInHairs(String category) {
		try {
			InputStream is = getActivity().getAssets().open("hairs/hairs.json");
			byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			return parseHairs(new JSONObject(new String(data, "UTF-8")).getJSONArray(category), "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private List<HairstyleVO> parseHairs(JSONArray array, String base) throws JSONException {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			HairstyleVO vo = new HairstyleVO();
			vo.setId(o.getString("id"));
			vo.setpShow(base + o.getString("pshow"));
			vo.setX(o.getString("x"));
			vo.setY(o.getString("y"));
			hairs.add(vo);
		}
		return hairs;
	}

	/**
	 * A server page of hairstyles. An empty answer is past the last page: the category's
	 * hairstyles loaded so far are shown again.
	 */
	private void showServerHairs(String menuId, String result) {
		int id = Integer.parseInt(menuId);
		try {
			List<HairstyleVO> hairs = parseHairs(new JSONObject(result).getJSONArray("hairs"),
					Constant.HTTP_URL_BASE);
			loadedPages.put(id, loadedPages.get(id) + 1);
			if (serverHairs.get(id) == null) {
				serverHairs.put(id, hairs);
			}
			popWindow.updateCurrentAdapter(id, hairs);
		} catch (Exception e) {
			popWindow.updateCurrentAdapter(id, serverHairs.get(id));
			Toast.makeText(getActivity(), "已加载完成全部发型", Toast.LENGTH_SHORT).show();
		}
	}

	private void showCategories(String result) {
		List<HairstyleCategory> menus = new ArrayList<HairstyleCategory>();
		try {
			JSONArray array = new JSONObject(result).getJSONArray("cate");
			for (int i = 0; i < array.length(); i++) {
				HairstyleCategory category = new HairstyleCategory();
				category.setId(array.getJSONObject(i).getString("id"));
				category.setCateName(array.getJSONObject(i).getString("name"));
				menus.add(category);
			}
		} catch (Exception e) {
			// Without the server only the built-in categories are offered.
			e.printStackTrace();
		}
		popWindow.updatePopWindow(menus);
	}

	private void putOnHair(final HairstyleVO vo) {
		if (vo.getpShow().startsWith("http")) {
			ImageLoader.getInstance().loadImage(vo.getpShow(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					setHair(new BitmapDrawable(getResources(), loadedImage), vo);
				}
			});
		} else {
			try {
				InputStream is = getActivity().getAssets().open("hairs/" + vo.getpShow());
				setHair(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is)), vo);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void setHair(Drawable hair, HairstyleVO vo) {
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		hairView.setmImage(hair, vo.getX(), vo.getY(), frame.top);
		hairView.invalidate();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (msg.arg1 == CATEGORY_TASK) {
					showCategories((String) msg.obj);
				} else {
					showServerHairs(msg.getData().getString("menuid"), (String) msg.obj);
				}
				break;
			case 4:
				putOnHair((HairstyleVO) msg.obj);
				break;
			case 5:
				chooseCategory((String) msg.obj);
				break;
			case 22:
				// A touch off the hair puts the hair bar away, showing the whole model.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case 32:
				Toast.makeText(getActivity(), "已保存到试发记录", Toast.LENGTH_SHORT).show();
				break;
			case 33:
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
