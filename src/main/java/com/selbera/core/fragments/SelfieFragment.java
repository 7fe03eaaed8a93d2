/*
 * Lets a user send a message to the current session event, made of a nickname, text and an
 * optional photo, and set their avatar, with the screen styled by the event's template logo and
 * colours. Clicks arrive through onViewClick. Send validates the fields and posts through the
 * communication Proxy singleton. The photo and avatar areas open chooser dialogs that start the
 * gallery, the camera (after runtime permission checks) or the avatar activity. Results come back
 * through onActivityResult: a message photo is shown and kept as a bitmap, while an avatar pick is
 * cropped square and uploaded. Otto subscriber methods then handle the server outcome, and the
 * avatar URL is stored URL-encoded in preferences and decoded before each use.
 */
package com.selbera.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.Preferences;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbera.core.App;
import com.selbera.core.AvatarActivity;
import com.selbera.core.R;
import com.selbera.core.communication.Session;
import com.selbera.core.constants.Proxy;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.libs.FontUtils;
import com.selbera.core.libs.MyCustomFragment;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import me.drakeet.materialdialog.MaterialDialog;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class SelfieFragment extends MyCustomFragment implements XmlClickable, View.OnClickListener {

    /**
     * Which chooser was last opened: showPictureChooser and showAvatarChooser set it, and either
     * dialog's cancel button resets it to INTENT_REQUEST_UNSET.
     */
    private int mode = -1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;

    public static final int INTENT_REQUEST_UNSET = -1;
    /**
     * Passed as the EasyImage type for message photos; onPhotoReturned compares the returned type
     * with it to choose between showing the photo and cropping an avatar.
     */
    public static final int INTENT_REQUEST_GET_IMAGES = 777;
    public static final int INTENT_REQUEST_GET_AVATARS = 888;
    /**
     * Request code for AvatarActivity, whose result carries a "url" extra that is appended to
     * Proxy.HOST_NAME when loaded.
     */
    public static final int INTENT_REQUEST_GET_DEFAULT_AVATARS = 999;
    /**
     * Current event taken from Session in onViewCreated; its template values drive the logo and
     * tint colours, and buildDialogPictureChooser reads it, so it must be assigned before that
     * builder runs.
     */
    GenericModel event;
    EditText pseudo,
            message;

    FrameLayout photo_container;

    ImageView photo;

    ImageView avatar;

    /**
     * Filled in onViewCreated by measuring the avatar view against the display size.
     */
    int avatar_width;

    int avatar_height;

    /**
     * Bitmap of the chosen message photo, set by the Glide target in onPhotoReturned and cleared
     * by clearInputs; null means there is no photo, so checkMandatoryFields then requires text.
     */
    Bitmap image;

    MaterialDialog dialogPictureChooser,
            dialogAvatarChooser;

    /**
     * Success confirmation shown by OnSelfieSuccessEvent; built once in onViewCreated and reused.
     */
    MaterialDialog dialog;

    CropImageView cropImageView;

    /**
     * Single cache-dir file that every square crop writes to; because the path never changes,
     * handleCrop loads it with Glide caching turned off so an earlier crop is not shown.
     */
    Uri croppedImage;


    public static SelfieFragment newInstance() {
        SelfieFragment fragment = new SelfieFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_selfie);
        // Needs the attached activity's cache directory, and must be set before beginCrop can use
        // it as the crop output.
        croppedImage = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the dialog builders below run, because buildDialogPictureChooser
        // dereferences this field.
        event = Session.getInstance().getEvent();

        final ImageView logo = (ImageView) view.findViewById(R.id.event_logo);
        Glide.with(this)
                .load(event.getContentValue("ev_template_logo"))
                .error(R.drawable.logo_title_black)
                .dontAnimate()
                .fitCenter()
                .into(logo);



        final RoundedImageView avatarRounded = (RoundedImageView) view.findViewById(R.id.avatar);

        // Both caught exceptions come from Color.parseColor on a badly formed template value;
        // either one only logs and keeps the layout's own border colour.
        try {
            avatarRounded.setBorderColor(Color.parseColor(event.getContentValue("ev_template_maincolor")));
        } catch (IllegalArgumentException e) {
            Log.d("SelfieFragment", e.toString());
        } catch (StringIndexOutOfBoundsException e) {
            Log.d("SelfieFragment", e.toString());
        }

        final RelativeLayout button_send = (RelativeLayout) view.findViewById(R.id.button_send);

        try {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the same background resource.
            final GradientDrawable sd = (GradientDrawable) button_send.getBackground().mutate();
            sd.setColor(Color.parseColor(event.getContentValue("ev_template_maincolor")));
            sd.invalidateSelf();
        } catch (IllegalArgumentException e) {
            Log.d("SelfieFragment", e.toString());
        } catch (StringIndexOutOfBoundsException e) {
            Log.d("SelfieFragment", e.toString());
        }

        pseudo = (EditText) view.findViewById(R.id.pseudo);
        message = (EditText) view.findViewById(R.id.message);
        photo_container = (FrameLayout) view.findViewById(R.id.photo_container);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        // The display size is used as the measure input so the avatar view can report a measured
        // size before layout has run.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size =  new Point();
        display.getSize(size);
        avatar.measure(size.x, size.y);
        avatar_width = avatar.getMeasuredWidth();
        avatar_height = avatar.getMeasuredHeight();
        photo = (ImageView) view.findViewById(R.id.photo);

        // Pre-fills the nickname that postMessage stored on the last send.
        if (Preferences.hasPref("pseudo")) {
            pseudo.setText(Preferences.getStringPref("pseudo"));
        }

        // The stored value is URL-encoded, so it is decoded and prefixed with HOST_NAME; 200x200
        // matches the size used for avatars in onActivityResult and handleCrop.
        if (Preferences.hasPref("avatar")) {

            try {
                // A failed decode is silently ignored, leaving the avatar view as laid out.
                Glide.with(this)
                        .load(Proxy.HOST_NAME + URLDecoder.decode(Preferences.getStringPref("avatar"), "UTF-8"))
                        .override(200,200)
                        .fitCenter()
                        .fallback(R.drawable.avatar_default)
                        .into(avatar);

            } catch (UnsupportedEncodingException e) {

            }
        }

        RelativeLayout content_container = (RelativeLayout) view.findViewById(R.id.content_container);

        // Tapping the background outside the inputs hides the soft keyboard.
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // These builders need the attached activity and the event loaded above, so they run here
        // and not in a constructor or newInstance.
        buildDialogConfirmation();

        buildDialogPictureChooser();

        buildDialogAvatarChooser();

        setFonts();

        // Recover data
        if(savedInstanceState != null) {
            // Restores both fields when either was non-empty, replacing the nickname pre-filled
            // from preferences; for example, saved pseudo "" and message "hi" set the nickname to
            // "" and the message to "hi".
            if (!"".equals(savedInstanceState.getString("pseudo", "")) || !"".equals(savedInstanceState.getString("message", ""))) {
                pseudo.setText(savedInstanceState.getString("pseudo", ""));
                message.setText(savedInstanceState.getString("message", ""));
            }
        }

        // Logs a content-view event named after this class to Crashlytics Answers.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(SelfieFragment.class.getSimpleName()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guards against a save that happens before onViewCreated has assigned the inputs.
        if (pseudo != null && message != null) {
            outState.putString("pseudo", pseudo.getText().toString());
            outState.putString("message", message.getText().toString());
        }
    }

    @Override
    public void onViewClick(View view) {

        // Dispatches by view id: close fires ON_GO_HOME, send posts only when validation passes,
        // and the photo and avatar areas open their choosers.
        int i = view.getId();
        if (i == R.id.action_close)
        {
            FragmentInteraction.getInstance().FireEvent (FragmentInteraction.Type.ON_GO_HOME, null);
        }
        else if (i == R.id.button_send)
        {
            if (checkMandatoryFields()) {
                postMessage();
            }
        }
        else if (i == R.id.take_picture_container)
        {
            showPictureChooser();
        }
        else if (i == R.id.avatar)
        {
            showAvatarChooser();
        }

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * On a successful message post, hides the loader, shows the confirmation and clears the
     * message and photo, while the nickname stays for the next message.
     */
    @Subscribe
    public void OnSelfieSuccessEvent(com.selbera.core.events.Proxy.OnSelfieSuccessEvent event) {
        ((CustomActivity) getActivity()).hideLoading();
        dialog.show();
        clearInputs();
    }

    /**
     * Stores the uploaded avatar's URL encoded, matching the decode in onViewCreated and
     * postMessage; the view already shows the cropped bitmap, so it is not reloaded here.
     */
    @Subscribe
    public void OnAvatarSuccessEvent(com.selbera.core.events.Proxy.OnAvatarSuccessEvent event) {
        ((CustomActivity) getActivity()).hideLoading();
        try {
            // A failed encode is silently ignored, so the preference keeps its previous value.
            Preferences.storeStringPref("avatar", URLEncoder.encode(event.getResponse().getContentValue("url"), "UTF-8") );
        } catch (UnsupportedEncodingException e) {

        }
    }


    /**
     * Acts only while this fragment is visible and its CustomActivity host reports itself visible,
     * so errors reaching a hidden screen do not hide the loader or show messages.
     */
    @Subscribe
    public void onError(com.selbera.core.events.Error.OnErrorEvent event) {
        if (isVisible() && getActivity() instanceof CustomActivity && ((CustomActivity)getActivity()).getIsVisible()) {
            ((CustomActivity) getActivity()).hideLoading();
            super.showErrors(event.getErrors());
        }
    }

    /**
     * Applies the regular font to the whole view tree, then overrides the avatar hint text with a
     * second font.
     */
    private void setFonts() {

        FontUtils.forceViewFont(getView(), "fonts/Comfortaa-Regular.ttf");
        FontUtils.forceFont((TextView) getView().findViewById(R.id.avatar_arrow_text), "fonts/Pacifico.ttf");
    }

    /**
     * Resets only the message text and the photo; the nickname and avatar are kept.
     */
    private void clearInputs(){
        message.setText("");
        Glide.with(this)
                .load(R.drawable.empty_picture)
                .into(photo);

        image = null;

    }

    /**
     * The nickname is always required, and a message needs text or a photo; for example, with
     * pseudo "Ana", empty text and image null, the nickname gets the normal background, the
     * message and photo get the error background, and the result is false.
     */
    private boolean checkMandatoryFields(){
        boolean isValid = true;

        if (TextUtils.isEmpty(pseudo.getText())) {
            pseudo.setBackgroundResource(R.drawable.background_input_error);
            isValid = false;
        } else {
            pseudo.setBackgroundResource(R.drawable.background_input);
        }
        // setBackgroundResource replaces padding with the new drawable's, so the input padding is
        // applied again after each background change.
        pseudo.setPadding(
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding)
        );

        if (TextUtils.isEmpty(message.getText()) && image == null) {
            message.setBackgroundResource(R.drawable.background_input_error);
            photo_container.setBackgroundResource(R.drawable.background_input_error);
            isValid = false;
        } else {
            message.setBackgroundResource(R.drawable.background_input);
            photo_container.setBackgroundResource(R.drawable.background_input);
        }
        message.setPadding(
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding),
                App.getAppContext().getResources().getDimensionPixelSize(R.dimen.input_padding)
        );

        return isValid;
    }

    /**
     * Records the picture mode before showing the chooser whose buttons request
     * INTENT_REQUEST_GET_IMAGES.
     */
    private void showPictureChooser() {
        mode = INTENT_REQUEST_GET_IMAGES;
        dialogPictureChooser.show();
    }

    private void showAvatarChooser() {
        mode = INTENT_REQUEST_GET_AVATARS;
        dialogAvatarChooser.show();
    }

    /**
     * Built once and reused; the OK button only dismisses it.
     */
    private void buildDialogConfirmation()
    {

            dialog = new MaterialDialog(getActivity())
                    .setTitle(App.getAppContext().getString(R.string.selfie_dialog_success_title))
                    .setMessage(App.getAppContext().getString(R.string.selfie_dialog_success_message))
                    .setPositiveButton(App.getAppContext().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

    }

    /**
     * Both buttons here pass INTENT_REQUEST_GET_IMAGES as the EasyImage type, so their results are
     * shown as the message photo, not cropped.
     */
    private void buildDialogPictureChooser()
    {
        final View picture_chooser_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.picture_chooser_dialog, null);

        // Each button is tinted in its own try block, so a parse failure on one does not skip the
        // other.
        try {
            final GradientDrawable drawableCamera = (GradientDrawable) picture_chooser_dialog.findViewById(R.id.chooser_camera).getBackground().mutate();
            drawableCamera.setColor(Color.parseColor(event.getContentValue("ev_template_bgtint")));
            drawableCamera.invalidateSelf();
        } catch (IllegalArgumentException e) {
            Log.d("SelfieFragment", e.toString());
        } catch (StringIndexOutOfBoundsException e) {
            Log.d("SelfieFragment", e.toString());
        }

        try {
            final GradientDrawable drawableGallery = (GradientDrawable) picture_chooser_dialog.findViewById(R.id.chooser_gallery).getBackground().mutate();
            drawableGallery.setColor(Color.parseColor(event.getContentValue("ev_template_bgtint")));
            drawableGallery.invalidateSelf();
        } catch (IllegalArgumentException e) {
            Log.d("SelfieFragment", e.toString());
        } catch (StringIndexOutOfBoundsException e) {
            Log.d("SelfieFragment", e.toString());
        }

        picture_chooser_dialog.findViewById(R.id.chooser_gallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EasyImage.openGallery(getActivity(), INTENT_REQUEST_GET_IMAGES);
                        dialogPictureChooser.dismiss();
                    }
                }
        );

        FontUtils.forceViewFont(picture_chooser_dialog, "fonts/Comfortaa-Regular.ttf");

        picture_chooser_dialog.findViewById(R.id.chooser_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera(INTENT_REQUEST_GET_IMAGES);
                        dialogPictureChooser.dismiss();
                    }
                }
        );

        // The cancel button also resets mode, since no pick will follow.
        dialogPictureChooser = new MaterialDialog(getActivity())
                .setTitle("Choisir depuis")
                .setContentView(picture_chooser_dialog)
                .setPositiveButton(App.getAppContext().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mode = INTENT_REQUEST_UNSET;
                        dialogPictureChooser.dismiss();
                    }
                });
    }

    /**
     * Reads the colour through Session rather than the event field. The single try block means a
     * parse failure on the first button leaves all three untinted.
     */
    private void buildDialogAvatarChooser()
    {

        final View avatar_chooser_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.avatar_chooser_dialog, null);

        try {

            final GradientDrawable drawableCamera = (GradientDrawable) avatar_chooser_dialog.findViewById(R.id.chooser_camera).getBackground().mutate();
            drawableCamera.setColor(Color.parseColor(Session.getInstance().getEvent().getContentValue("ev_template_bgtint")));
            drawableCamera.invalidateSelf();

            final GradientDrawable drawableGallery = (GradientDrawable) avatar_chooser_dialog.findViewById(R.id.chooser_gallery).getBackground().mutate();
            drawableGallery.setColor(Color.parseColor(Session.getInstance().getEvent().getContentValue("ev_template_bgtint")));
            drawableGallery.invalidateSelf();

            final GradientDrawable drawableAvatar = (GradientDrawable) avatar_chooser_dialog.findViewById(R.id.chooser_avatar).getBackground().mutate();
            drawableAvatar.setColor(Color.parseColor(Session.getInstance().getEvent().getContentValue("ev_template_bgtint")));
            drawableAvatar.invalidateSelf();

        } catch (IllegalArgumentException e) {
            Log.d("SelfieFragment", e.toString());
        } catch (StringIndexOutOfBoundsException e) {
            Log.d("SelfieFragment", e.toString());
        }

        avatar_chooser_dialog.findViewById(R.id.chooser_gallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 0 differs from INTENT_REQUEST_GET_IMAGES, so onPhotoReturned sends
                        // this pick to beginCrop.
                        EasyImage.openGallery(getActivity(), 0);
                        dialogAvatarChooser.dismiss();
                    }
                }
        );

        FontUtils.forceViewFont(avatar_chooser_dialog, "fonts/Comfortaa-Regular.ttf");

        avatar_chooser_dialog.findViewById(R.id.chooser_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera(0);
                        dialogAvatarChooser.dismiss();
                    }
                }
        );

        // Offers preset avatars; their result arrives as INTENT_REQUEST_GET_DEFAULT_AVATARS with a
        // "url" extra.
        avatar_chooser_dialog.findViewById(R.id.chooser_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAvatarActivity();
                        dialogAvatarChooser.dismiss();
                    }
                }
        );

        dialogAvatarChooser = new MaterialDialog(getActivity())
                .setTitle("Choisir depuis")
                .setContentView(avatar_chooser_dialog)
                .setPositiveButton(App.getAppContext().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mode = INTENT_REQUEST_UNSET;
                        dialogAvatarChooser.dismiss();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to Nammu so the PermissionCallback registered in openCamera runs.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the camera once both storage and camera permissions are granted. Otherwise it asks for
     * the first missing one and calls itself again on grant, which asks for the next. For example,
     * with storage granted and camera denied, the third branch asks for camera, and a grant
     * re-enters and opens the camera. A refusal does nothing.
     */
    private void openCamera(final int type) {

        final int permissionCheckStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int permissionCheckCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (permissionCheckStorage == PackageManager.PERMISSION_GRANTED && permissionCheckCamera == PackageManager.PERMISSION_GRANTED) {
            // Storage and camera permissions already granted
            EasyImage.openCamera(getActivity(), type);
        } else if (permissionCheckStorage == PackageManager.PERMISSION_DENIED) {
            // Storage Permission not yet granted
            Nammu.askForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    openCamera(type);
                }

                @Override
                public void permissionRefused() {

                }
            });
        } else if (permissionCheckCamera == PackageManager.PERMISSION_DENIED) {
            // Camera Permission not yet granted
            Nammu.askForPermission(getActivity(), Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    openCamera(type);
                }

                @Override
                public void permissionRefused() {

                }
            });
        }
    }

    /**
     * Started on the host activity, so the activity's onActivityResult receives the
     * INTENT_REQUEST_GET_DEFAULT_AVATARS result first.
     */
    private void showAvatarActivity() {
        Intent i = new Intent(App.getAppContext(), AvatarActivity.class);
        getActivity().startActivityForResult(i, INTENT_REQUEST_GET_DEFAULT_AVATARS);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Routes results: crop requests go to handleCrop, an avatar-activity result with a url is
     * shown and stored, and everything else goes to EasyImage, which calls back only for its own
     * picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, intent);
        } else if (requestCode == INTENT_REQUEST_GET_DEFAULT_AVATARS && intent != null && intent.getStringExtra("url") != null) {

            // Loads the preset from the server host and stores its relative URL encoded, in the
            // same form OnAvatarSuccessEvent uses.
            Glide.with(this)
                    .load(Proxy.HOST_NAME + intent.getStringExtra("url"))
                    .override(200,200)
                    .fitCenter()
                    .fallback(R.drawable.avatar_default)
                    .into(avatar);
            try {
                Preferences.storeStringPref("avatar", URLEncoder.encode(intent.getStringExtra("url"), "UTF-8") );
            } catch (UnsupportedEncodingException e) {

            }
        }
        else {


            // Picker errors are only logged; a successful pick carries back the type passed when
            // the gallery or camera was opened.
            EasyImage.handleActivityResult(requestCode, resultCode, intent, getActivity(), new EasyImage.Callbacks() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    Log.d("SelfieFragment", "onImagePickerError");
                }

                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    //Handle the image
                    onPhotoReturned(imageFile, type);
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    //Cancel handling, remove the taken photo if it was canceled
                    if (source == EasyImage.ImageSource.CAMERA) {
                        // A cancelled camera capture leaves a file behind, so it is deleted here.
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });
        }
    }

    /**
     * Uses the type from the opening call: INTENT_REQUEST_GET_IMAGES shows the photo for the
     * message, and any other value starts an avatar crop.
     */
    private void onPhotoReturned(File photoFile, int type) {
        if (type == INTENT_REQUEST_GET_IMAGES) {

            // Downscales to fit within 1024x768; the decoded bitmap is saved in image inside
            // setResource, so the posted bitmap is the one on screen.
            Glide.with(this)
                    .load(photoFile)
                    .asBitmap()
                    .override(1024,768)
                    .fitCenter()
                    .into(new BitmapImageViewTarget(photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            image = resource;
                            super.setResource(resource);
                        }
                    });
        } else {

            beginCrop(Uri.fromFile(photoFile));
        }
    }


    /**
     * Crops to a square and writes the output to croppedImage; it is started on the activity, so
     * the result returns with Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {

            Crop.of(source, croppedImage).asSquare().start(getActivity());
    }

    /**
     * An error result with data shows a toast, and a result with data otherwise loads the crop. A
     * null result does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == Crop.RESULT_ERROR && result != null) {
            Toast.makeText(getContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

        } else if (resultCode == Activity.RESULT_CANCELED && result != null) {
            Toast.makeText(getContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (result != null) {

            // Both disk and memory caches are skipped because every crop reuses the same file.
            Glide.with(this)
                    .load(Crop.getOutput(result))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(200,200)
                    .fitCenter()
                    .into(new BitmapImageViewTarget(avatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The upload starts only after Glide has decoded and displayed the
                            // 200x200 bitmap.
                            super.setResource(resource);
                            postAvatar(resource);
                        }
                    });

        }
    }

    /**
     * Stores the nickname first so it is pre-filled next time, adds the decoded avatar URL when
     * one is stored, and shows the loader that the success or error subscriber hides; image may be
     * null.
     */
    private void postMessage() {
        Preferences.storeStringPref("pseudo", pseudo.getText().toString());
        ContentValues values = new ContentValues();
        values.put(Proxy.POST_MESSAGE_PSEUDO, pseudo.getText().toString());
        values.put(Proxy.POST_MESSAGE_MESSAGE, message.getText().toString());
        if (Preferences.hasPref("avatar")) {

            try {
                values.put(Proxy.POST_MESSAGE_AVATAR, URLDecoder.decode(Preferences.getStringPref("avatar"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        }
        ((CustomActivity) getActivity()).showLoading();
        com.selbera.core.communication.Proxy.getInstance().postMessage(new GenericModel(values), image, Session.getInstance().getContentValue(Session.TOKEN));
    }

    /**
     * Shows the loader hidden by OnAvatarSuccessEvent or onError; only the bitmap and session
     * token are passed. The parameter shadows the avatar view field.
     */
    private void postAvatar(final Bitmap avatar) {
        ((CustomActivity) getActivity()).showLoading();
        com.selbera.core.communication.Proxy.getInstance().postAvatar(null, avatar, Session.getInstance().getContentValue(Session.TOKEN));
    }
}
