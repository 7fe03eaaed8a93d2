/*
 * Presents the current session event with its name, formatted start date, description, address,
 * logo and a map pinned at its coordinates, plus buttons for the timeline, live page and selfie
 * screen. Timeline and live clicks show the loading indicator and ask the proxy for a URL; the
 * matching bus event hides the indicator and fires ON_DISPLAY_WEBVIEW with that URL. A long press
 * on the title logo opens an admin-code dialog whose confirm button sends the code, and
 * OnIsAdminEvent then shows a success dialog. The MapView is driven by hand: each fragment
 * lifecycle callback is forwarded to it.
 */
package com.selbera.core.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.App;
import com.selbera.core.R;
import com.selbera.core.communication.Session;
import com.selbera.core.constants.Proxy;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.libs.DateUtils;
import com.selbera.core.libs.MyCustomFragment;
import com.squareup.otto.Subscribe;

import me.drakeet.materialdialog.MaterialDialog;

public class DashboardFragment extends MyCustomFragment implements XmlClickable, View.OnClickListener, View.OnLongClickListener, OnMapReadyCallback {


    /**
     * Stays null until onViewCreated finds it, and stays null if the layout has no R.id.map; each
     * lifecycle forwarder checks for null for this reason.
     */
    MapView mapView;

	public static DashboardFragment newInstance() {
		DashboardFragment fragment = new DashboardFragment();
		return fragment;
        }
		

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_dashboard);
		return rootView;
    }


    /**
     * A MapView does not follow the fragment lifecycle by itself, so onPause, onResume, onDestroy,
     * onLowMemory and onSaveInstanceState are each passed on to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mapView!=null){mapView.onPause();}
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView!=null){mapView.onResume();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView!=null){mapView.onDestroy();}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView!=null){mapView.onLowMemory();}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into the same bundle; onViewCreated hands that bundle back to
        // mapView.onCreate.
        if(mapView!=null){mapView.onSaveInstanceState(outState);}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);


        // Precondition: Session must already hold an event. initUi reads its fields without a null
        // check.
        initUi(view, Session.getInstance().getEvent());

        // buildAdminView must run before any long press, because onLongClick uses the adminView
        // and adminDialog it assigns.
        buildAdminView();
        buildDialogConfirmation();

        // Analytics
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(DashboardFragment.class.getSimpleName()));

        mapView = (MapView) view.findViewById(R.id.map);
        if(mapView != null)
        {
            // onCreate must reach the MapView before getMapAsync or any forwarded lifecycle call;
            // the saved bundle restores its camera state.
            mapView.onCreate(savedInstanceState);
            // The map is delivered later to onMapReady on this fragment.
            mapView.getMapAsync(this);
        }



    }

    private void initUi(View view, GenericModel evt) {
        TextView name = (TextView) view.findViewById(R.id.event_name);
        TextView date = (TextView) view.findViewById(R.id.event_date);
        ImageView logo = (ImageView) view.findViewById(R.id.event_logo);
        TextView description = (TextView) view.findViewById(R.id.event_description);
        TextView address = (TextView) view.findViewById(R.id.event_address);
        ImageView logo_title  = (ImageView) view.findViewById(R.id.logo_title);

        name.setText(evt.getContentValue("ev_name"));
        // The raw ev_start value is reformatted by DateUtils.convertDate before display.
        date.setText(DateUtils.convertDate(evt.getContentValue("ev_start")));
        description.setText(evt.getContentValue("ev_description"));
        address.setText(evt.getContentValue("ev_address"));

        // Admin mode
        logo_title.setOnLongClickListener(this);

        // The logo URL is read from the session event rather than the evt parameter. The disk
        // cache is off, so each load fetches again, and the memory cache is still used. On a
        // failed or null URL the black title logo is shown instead.
        Glide.with( this ).load( Session.getInstance().getEvent().getContentValue("ev_template_logo") )
                .skipMemoryCache( false )
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .error( R.drawable.logo_title_black )
                .dontAnimate()
                .fitCenter()
                .into( logo);
    }


    /**
     * Built once per view in buildAdminView and shown again on each long press.
     */
    private MaterialDialog adminDialog;
    /**
     * The success dialog, built in buildDialogConfirmation and shown by OnIsAdminEvent.
     */
    MaterialDialog dialog;


    private void buildAdminView() {
        // Inflated without a parent and kept in a field so both the confirm handler and
        // onLongClick can reach its admin_code field.
        adminView = LayoutInflater.from(getActivity()).inflate(R.layout.input_admin, null);
        adminDialog = new MaterialDialog(getActivity())
                .setTitle(App.getAppContext().getString(R.string.input_admin_title))
                .setContentView(adminView)
                .setPositiveButton(App.getAppContext().getString(R.string.input_admin_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, so an empty code still closes it without
                        // sending anything.
                        adminDialog.dismiss();
                        EditText admin_code = (EditText)adminView.findViewById(R.id.admin_code);
                        // Empty input sends no request and shows no loading indicator.
                        if(TextUtils.isEmpty(admin_code.getText().toString()))
                            return;
                        customActivity.showLoading();
                        ContentValues values = new ContentValues();
                        // The code goes under the POST_MESSAGE_ADMIN_CODE key, with the session
                        // token. The outcome arrives as OnIsAdminEvent or an error event.
                        values.put(Proxy.POST_MESSAGE_ADMIN_CODE , admin_code.getText().toString());
                        com.selbera.core.communication.Proxy.getInstance().setAdmin(new GenericModel(values),Session.getInstance().getContentValue(Session.TOKEN));
                    }
                })
                .setNegativeButton(App.getAppContext().getString(R.string.input_admin_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adminDialog.dismiss();
                    }
                });
    }


    private void buildDialogConfirmation()
    {
        // dialog admin
        dialog = new MaterialDialog(getActivity())
                .setTitle(App.getAppContext().getString(R.string.admin_dialog_success_title))
                .setMessage(App.getAppContext().getString(R.string.admin_dialog_success_message))
                .setPositiveButton(App.getAppContext().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }


    private View adminView ;

	@Override
    public void onViewClick(View view) {

        // Buttons are told apart by view id; ids not listed here are ignored.
        int id = view.getId();
        if (id == R.id.button_timeline) {
                        ( (CustomActivity) getActivity()).showLoading();
                        com.selbera.core.communication.Proxy.getInstance().getUrlTimeline(Session.getInstance().getContentValue(Session.TOKEN));
        } else if (id == R.id.button_live) {
                        ( (CustomActivity) getActivity()).showLoading();
                        com.selbera.core.communication.Proxy.getInstance().getUrlAnim(Session.getInstance().getContentValue(Session.TOKEN));
        } else if (id == R.id.button_screeen_it) {
                        // The selfie screen opens through FragmentInteraction with no server call
                        // and no loading indicator.
                        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_SELFIE,null);
        } else if (id == R.id.text_more_info || id == R.id.event_date || id == R.id.event_name) {
                        // Tapping the more-info label, the date or the event name toggles the
                        // description panel.
                        showMore();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean consumed = false;
        if (view.getId() == R.id.logo_title) {
                        EditText admin_code = (EditText)adminView.findViewById(R.id.admin_code);
                        // The field is cleared before each show, so an earlier code is not sent
                        // again by accident.
                        admin_code.setText("");
                        adminDialog.show();
                        consumed = true;
        }
        // Returns true only for the title logo, which marks that long press as handled.
        return consumed;

    }

    @Override
    public void onClick(View view) {


	}

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            // Both coordinates are read from the event as strings. If either is missing or fails to
            // parse, the map keeps its default camera and no marker is added.
            LatLng coordinate = new LatLng(Float.parseFloat(Session.getInstance().getEvent().getContentValue("ev_gps_lat")), Float.parseFloat(Session.getInstance().getEvent().getContentValue("ev_gps_lng")));
            // The camera animates to zoom level 15 centred on the event, and the marker is titled
            // with the event name.
            CameraUpdate eventLocation = CameraUpdateFactory
                    .newLatLngZoom(coordinate, 15);
            map.animateCamera(eventLocation);
            map.addMarker(new MarkerOptions().position(coordinate).title(Session.getInstance().getEvent().getContentValue("ev_name")));
        } catch (NumberFormatException | NullPointerException e) {
        }
    }


    /**
     * Unlike onError, this handler hides the loading indicator without any visibility check.
     */
    @Subscribe
    public void onGetUrlAnimAvailableEvent(com.selbera.core.events.Proxy.OnGetUrlAnimAvailableEvent event) {
        ((CustomActivity) getActivity()).hideLoading();
        // A fresh model holding only the "url" key is the payload that ON_DISPLAY_WEBVIEW
        // receives.
        GenericModel params = new GenericModel(new ContentValues());
        params.addContentValue("url",event.getUrl());


        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_WEBVIEW, params);
    }

    @Subscribe
    public void onGetUrlTimelineAvailableEvent(com.selbera.core.events.Proxy.OnGetUrlTimelineAvailableEvent event) {
        ((CustomActivity) getActivity()).hideLoading();
        GenericModel params = new GenericModel(new ContentValues());
        params.addContentValue("url",event.getUrl());


        // Timeline and live share the same web view path; only the URL they pass differs.
        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_WEBVIEW, params);
    }


    @Subscribe
    public void OnIsAdminEvent(com.selbera.core.events.Proxy.OnIsAdminEvent event)
    {
        ((CustomActivity)getActivity()).hideLoading();
        // The admin request succeeded, so the success dialog built in onViewCreated is shown.
        dialog.show();
    }

    @Subscribe
	public void onError(com.selbera.core.events.Error.OnErrorEvent event) {
        // Errors are shown only when this fragment is visible and its host is a CustomActivity
        // that reports itself visible. Otherwise the event is ignored.
        if (isVisible() && getActivity() instanceof CustomActivity && (  (CustomActivity) getActivity()).getIsVisible())
        {
            ((CustomActivity) getActivity()).hideLoading();
            super.showErrors(event.getErrors());
        }
    }


    /**
     * Toggles between two layouts, keyed on the description container. When it is INVISIBLE, the
     * description and the animated header appear, while the buttons, the transparent header and
     * the logo hide, and the label reads "less info". Any other state restores the reverse.
     */
    private void showMore()
    {


        ViewGroup container = (ViewGroup) getView().findViewById(R.id.event_description_container);
        // Without the container in the layout, the toggle does nothing.
        if (container != null)
        {

            // Only INVISIBLE counts as collapsed. A container that is GONE takes the else branch
            // and ends up INVISIBLE, which is the collapsed layout.
            if (container.getVisibility() == View.INVISIBLE)
            {
                getView().findViewById(R.id.buttons_container).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.header_transparent_container).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.header_transparent_animation).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.logo_title).setVisibility(View.INVISIBLE);


                container.setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.text_more_info)).setText(App.getAppContext().getString(R.string.dashboard_less_info));
            } else {
                container.setVisibility(View.INVISIBLE);
                ((TextView) getView().findViewById(R.id.text_more_info)).setText(App.getAppContext().getString(R.string.dashboard_more_info));
                getView().findViewById(R.id.buttons_container).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.header_transparent_container).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.header_transparent_animation).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.logo_title).setVisibility(View.VISIBLE);




            }
        }
    }



    /**
     * Both callbacks return false, which leaves Glide to apply the resource or error drawable to
     * the target as usual.
     */
    private RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>()
    {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
        {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
        {
            return false;
        }
    };

}
