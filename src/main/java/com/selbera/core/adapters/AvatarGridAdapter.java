/*
 * Adapts a list of models to square image cells. For each position, the model's "url" value is
 * appended to HOST_NAME and Glide loads the result into a recycled or new ImageView. If loading
 * fails, the default avatar is shown.
 */
package com.selbera.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.R;
import com.selbera.core.constants.Proxy;

import java.util.ArrayList;

/**
 * Grid of the default avatars, each loaded from HOST_NAME + its "url".
 */
public class AvatarGridAdapter extends BaseAdapter {

    private final ArrayList<GenericModel> items;

    public AvatarGridAdapter(ArrayList<GenericModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GenericModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are and keep their size; only new ones get the
        // avatar_size square layout.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(parent.getContext());
            int size = parent.getResources().getDimensionPixelSize(R.dimen.avatar_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }

        // A missing "url" makes the path HOST_NAME followed by "null", which then falls back to
        // the default avatar if loading fails.
        Glide.with(parent.getContext())
                .load(Proxy.HOST_NAME + getItem(position).getContentValue("url"))
                .fitCenter()
                .error(R.drawable.avatar_default)
                .into(imageView);

        return imageView;
    }
}
