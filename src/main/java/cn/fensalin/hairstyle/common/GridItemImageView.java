package cn.fensalin.hairstyle.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Covers the Paint allocated on every onDraw().
 */
@SuppressLint("DrawAllocation")
public class GridItemImageView extends ImageView {

	private Context mContext;
	private String mTitle;

	public String getmTitle() {
		return mTitle;
	}

	/**
	 * invalidate() makes the new title draw right away.
	 */
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
		invalidate();
	}

	/**
	 * This constructor leaves mContext null.
	 */
	public GridItemImageView(Context context,String title) {
		super(context);
		mTitle = title;
	}

	public GridItemImageView(Context context) {
		super(context);
		mContext = context;
	}

	public GridItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public GridItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画上标题
		if (mTitle != null) {
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(android.R.color.white));
			int width = getWidth();
			// With default alignment, x is where the text starts, so a 100px-wide view starts the
			// title at x=50. The baseline sits one ascent below y=5, so the glyphs' tops are at 5.
			canvas.drawText(mTitle, width / 2, 5 - paint.ascent(), paint);
		}
	}

}
