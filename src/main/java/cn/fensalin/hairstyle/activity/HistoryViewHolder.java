/*
 * Caches a grid cell's ImageView on its tag so recycled cells skip findViewById.
 */
package cn.fensalin.hairstyle.activity;

import android.widget.ImageView;

class HistoryViewHolder {
	public ImageView image;
}
