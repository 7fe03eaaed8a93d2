/*
 * Shows a grid of default avatars fetched from the server and hands the chosen one's URL back to
 * the calling activity. onViewCreated shows the loading indicator and requests the list with the
 * session token. The reply arrives as a bus event, which builds the adapter and attaches the click
 * listener. An error event hides the indicator and shows the errors instead. Both handlers act
 * only when isVisibleInActivity() returns true.
 */
package com.selbera.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.App;
import com.selbera.core.MainActivity;
import com.selbera.core.R;
import com.selbera.core.adapters.AvatarGridAdapter;
import com.selbera.core.communication.Proxy;
import com.selbera.core.communication.Session;
import com.selbera.core.libs.MyCustomFragment;
import com.squareup.otto.Subscribe;

import uk.co.androidalliance.edgeeffectoverride.GridView;

public class AvatarFragment extends MyCustomFragment implements XmlClickable,
        AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView and filled later by the list event handler.
     */
    private GridView gridView;

    public static AvatarFragment newInstance() {
        AvatarFragment fragment = new AvatarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_avatars);


        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // AdapterView shows the empty view while the adapter is null or has no items, so it stands
        // in for the grid until the list arrives.
        gridView.setEmptyView(rootView.findViewById(R.id.empty_view));

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ((CustomActivity) getActivity()).showLoading();
        // Nothing is returned here; the result comes back through the list or error handler below,
        // which hides the loading indicator shown just above.
        Proxy.getInstance().getDefaultAvatarsList(Session.getInstance().getContentValue(Session.TOKEN));


        // Add analytics
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(AvatarFragment.class.getSimpleName()));
    }


    /**
     * No cases are handled, so every click falls through to default and does nothing.
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {


            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // The cast assumes the adapter holds GenericModel items, as the list event supplies them.
        GenericModel avatar = (GenericModel) parent.getItemAtPosition(position);

        // The intent only carries the result; the caller reads its "url" extra from the activity
        // result.
        Intent returnIntent = new Intent(App.getAppContext() , MainActivity.class);
        returnIntent.putExtra("url", avatar.getContentValue("url"));
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
        // Called after finish() so that the closing activity uses the slide-down transition.
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);



    }




    /*************************************************************************
     * EVENTS
     **************************************************************************/

    @Subscribe
    public void OnAvatarsListAvailableEvent(com.selbera.core.events.Proxy.OnAvatarsListAvailableEvent event)
    {

        // When the fragment is not visible in its activity, the event is ignored.
        if (isVisibleInActivity())
        {
            ((CustomActivity) getActivity()).hideLoading();
            AvatarGridAdapter adapter = new AvatarGridAdapter(event.getItems());
            gridView.setAdapter(adapter);
            // The click listener is attached only here, once real items are present.
            gridView.setOnItemClickListener(this);
        }

    }


    @Subscribe
    public void onError(com.selbera.core.events.Error.OnErrorEvent event)
    {
        if (isVisibleInActivity())
        {
            ((CustomActivity) getActivity()).hideLoading();
            // Error display is delegated to the base fragment's showErrors.
            super.showErrors(event.getErrors());
        }
    }

}
