/*
 * Loads the image at the given URL into a zoomable ImageViewTouch, with a spinner while it loads
 * and a placeholder picture on failure, then logs a content view to analytics.
 */
package com.selbera.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaberex.libraries.application.XmlClickable;
import com.selbera.core.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Shows one image with pinch-zoom. Title and URL are given to newInstance and kept in the
 * fragment's arguments, so a fragment that the system recreates still has them.
 */
public class FullScreenImageFragment extends Fragment implements XmlClickable {
    /**
     * The empty defaults are overwritten in onCreateView. Bundle.getString returns null for a
     * missing key, so either field can end up null.
     */
    private String title = "" , url = "";

    public static FullScreenImageFragment newInstance(String title, String imageUrl) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", imageUrl);
        fragment.setArguments(args);
return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with a null parent, so layout_* attributes on the layout's root are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_full_screen_image, null);
        // Reading arguments here, before onViewCreated uses url, requires getArguments() to be
        // non-null, so the fragment must be created through newInstance.
        title = getArguments().getString("title");
        url = getArguments().getString("url");


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        ImageViewTouch mImage = (ImageViewTouch) getView().findViewById(R.id.image);

        // FIT_IF_BIGGER scales down images larger than the view and leaves smaller ones at their
        // own size.
        mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk. A null or
        // failing URL shows the empty_picture drawable.
        Glide.with( this ).load( url )
                .placeholder( R.drawable.spinner )
                .error( R.drawable.empty_picture )
                .fitCenter()
                .diskCacheStrategy( DiskCacheStrategy.ALL )
                .into(mImage);

        // Add analytics
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(FullScreenImageFragment.class.getSimpleName()));
    }


    @Override
    public void onViewClick(View view) {
        // No cases are handled, so every click does nothing.
        switch (view.getId()) {


            default:
                break;
        }
    }

}
