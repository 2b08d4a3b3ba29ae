/*
 * Pairs an image view with a title view for one item.
 */
package cn.fensalin.hairstyle.activity;

import android.widget.ImageView;
import android.widget.TextView;

class PosterViewHolder 
{
    public ImageView image;
    public TextView title;
}
