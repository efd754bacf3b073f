/*
 * Feeds a GridView with one ImageView per bitmap and sets each view's content description to the
 * attachment itemid at the same index. The count comes from the bitmap array, so strId must hold
 * at least as many entries.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private String[] strId;
    private Bitmap[] btImageId;

    // strId holds each image's attachment itemid, in the same order as btImageId
    public GridViewAdapter(Context context, String[] strId, Bitmap[] btImageId) {
        this.context = context;
        this.strId = strId;
        this.btImageId = btImageId;
    }

    @Override
    public int getCount() {
        return btImageId.length;
    }

    @Override
    public Object getItem(int position) {
        return btImageId[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the arrays change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivImageView;

        // A recycled view is reused with only its bitmap and description replaced. A new view gets
        // a row height of 240 pixels, centre crop and 4 pixels of padding.
        if (convertView == null) {
            ivImageView = new ImageView(context);
            ivImageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 240));
            ivImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivImageView.setPadding(4, 4, 4, 4);
        } else
            ivImageView = (ImageView) convertView;

        ivImageView.setImageBitmap(btImageId[position]);
        ivImageView.setContentDescription(strId[position]);
        return ivImageView;
    }
}
