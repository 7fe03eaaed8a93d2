/*
 * Drives the selfie screen of MainActivity through Robolectric with native graphics, so bitmaps
 * are really encoded to and decoded from JPEG. Before each test, openSelfie joins with an event
 * code and opens the screen. Each test then acts on views and dialogs and answers the app's
 * requests for results through the shadow activity. It checks what lands in
 * events.server.messages, in the "avatar" preference and in the views. The photo and avatar flows
 * walk the queue of started activities with started and grant, answering each request in the order
 * the app made it.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaberex.libraries.application.Preferences;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieTest {

    /**
     * events.server.messages holds each posted message as a map from field name to value, read
     * below by index and by keys such as "pseudo", "message", "avatar" and "photo".
     */
    @Rule
    public final Flows.Events events = new Flows.Events();
    /**
     * Kept so the rotation test can recreate the activity; main is then pointed at the new
     * instance, because the old one's views no longer belong to the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs before each test; idling the main looper lets queued work such as the screen change
     * finish, so the selfie views exist when a test looks them up.
     */
    @Before
    public void openSelfie() throws Exception {
        controller = Flows.join("JAZZ2027");
        main = controller.get();
        main.findViewById(R.id.button_screeen_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageNeedsAPseudoAndTextOrPhotoThenReachesTheServer() {
        // The stored avatar is URL-encoded (%2F for '/'); the assertion on the sent message shows
        // it leaves decoded as "files/avatars/avatar2.png".
        Preferences.storeStringPref("avatar", "files%2Favatars%2Favatar2.png");
        // First refusal: a message with text but no pseudo must mark the pseudo field with the
        // error background.
        type(R.id.message, "Great show");
        main.findViewById(R.id.button_send).performClick();
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // is how the error state is seen here.
        assertEquals(R.drawable.background_input_error, shadowOf(main.findViewById(R.id.pseudo).getBackground()).getCreatedFromResId());
        type(R.id.pseudo, "Ann");
        // Second refusal: a pseudo but neither text nor photo, so the message field is marked
        // instead.
        type(R.id.message, "");
        main.findViewById(R.id.button_send).performClick();
        assertEquals(R.drawable.background_input_error, shadowOf(main.findViewById(R.id.message).getBackground()).getCreatedFromResId());
        // Neither refused send may post anything.
        assertEquals(0, events.server.messages.size());

        type(R.id.message, "Great show");
        main.findViewById(R.id.button_send).performClick();
        // The post completes asynchronously, so the wait needs both the server copy and the latest
        // dialog showing the success message text.
        Flows.await(() -> events.server.messages.size() == 1 && Flows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.selfie_dialog_success_message)) != null);
        Map<String, String> sent = events.server.messages.get(0);
        assertEquals("Ann", sent.get("pseudo"));
        assertEquals("Great show", sent.get("message"));
        assertEquals("files/avatars/avatar2.png", sent.get("avatar"));
        // A successful send empties the message field; the pseudo is checked again after the
        // screen is closed and reopened.
        assertEquals("", Flows.text(main, R.id.message));

        // Back leaves the selfie screen and the open button brings it up again, so the pseudo must
        // survive that round trip.
        main.onBackPressed();
        main.findViewById(R.id.button_screeen_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", Flows.text(main, R.id.pseudo));
    }

    @Test
    public void galleryAndCameraPhotosShowAndGoWithTheMessage() throws Exception {
        // The image view may hold no drawable at first; awaitPhoto only needs some other, non-null
        // one to appear.
        Drawable empty = photo();
        main.findViewById(R.id.take_picture_container).performClick();
        Flows.tap(ShadowDialog.getLatestDialog(), main.getString(R.string.gallery));
        // Takes the gallery request from the queue and answers it with the file URI of a red 64x48
        // JPEG.
        ShadowActivity.IntentForResult gallery = started(Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));
        awaitPhoto(empty);

        type(R.id.pseudo, "Ann");
        main.findViewById(R.id.button_send).performClick();
        // A pseudo with only a photo is accepted, so the text is optional once a photo is
        // attached.
        Flows.await(() -> events.server.messages.size() == 1);
        // The "photo" field is a local file path. Its first two bytes, FF D8, are the JPEG
        // start-of-image marker, so the photo goes out as JPEG.
        byte[] photo = Files.readAllBytes(new File(events.server.messages.get(0).get("photo")).toPath());
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);

        // Kept to prove that the camera photo replaces the gallery one rather than leaving the
        // view as it was.
        Drawable sent = photo();
        main.findViewById(R.id.take_picture_container).performClick();
        Flows.tap(ShadowDialog.getLatestDialog(), main.getString(R.string.camera));
        // The storage permission is requested before the camera one. grant checks the first
        // requested name, so swapping these two calls fails the test.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The app chooses the file the camera must write to. The test writes a blue JPEG there
        // itself and returns a result with no data, so the app has to read the photo from that
        // file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), Color.BLUE);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitPhoto(sent);
    }

    @Test
    public void avatarFromTheGalleryIsCroppedPostedAndSaved() throws Exception {
        // The avatar dialog offers the gallery and the list of avatars, each tested on its own.
        main.findViewById(R.id.avatar).performClick();
        Flows.tap(ShadowDialog.getLatestDialog(), main.getString(R.string.gallery));
        ShadowActivity.IntentForResult gallery = started(Intent.ACTION_GET_CONTENT);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.GREEN))));

        // A gallery pick for the avatar is not used directly: the next request must be the crop
        // screen, with Crop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        // The crop screen never runs. The test writes the cropped picture to the output URI the
        // app chose and returns that URI in EXTRA_OUTPUT.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(cropped.getPath()), Color.GREEN);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // After the upload, the preference holds an encoded path under files/uploads/, not one of
        // the default avatars under files/avatars/.
        Flows.await(() -> Preferences.hasPref("avatar"));
        assertTrue(Preferences.getStringPref("avatar").startsWith("files%2Fuploads%2F"));
        assertNotNull(((ImageView) main.findViewById(R.id.avatar)).getDrawable());
    }

    @Test
    public void defaultAvatarIsPickedFromTheServersList() {
        // This option starts AvatarActivity with the default-avatar request code.
        main.findViewById(R.id.avatar).performClick();
        Flows.tap(ShadowDialog.getLatestDialog(), main.getString(R.string.avatars));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.selbera.core.fragments.SelfieFragment.INTENT_REQUEST_GET_DEFAULT_AVATARS, pick.requestCode);

        // A real AvatarActivity is built from the requested intent; its grid fills asynchronously
        // and must end with three items.
        AvatarActivity avatars = Robolectric.buildActivity(AvatarActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) avatars.findViewById(R.id.gridview);
        Flows.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Clicking position 1, the second item, must finish the picker and select avatar2, which
        // is then stored encoded.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(avatars.isFinishing());
        // Robolectric does not pass one activity's result back to another, so the picker's result
        // code and intent are handed to main by hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());

        assertEquals("files%2Favatars%2Favatar2.png", Preferences.getStringPref("avatar"));
        Flows.await(() -> ((ImageView) main.findViewById(R.id.avatar)).getDrawable() != null);

        // A picker started without the request still closes through its close button.
        AvatarActivity closed = Robolectric.setupActivity(AvatarActivity.class);
        closed.findViewById(R.id.action_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void rotationKeepsTheSelfieScreenAndItsInputs() {
        // Text typed before a configuration change must reappear in the new activity's fields.
        type(R.id.pseudo, "Ann");
        type(R.id.message, "Hello");
        // recreate destroys the activity and builds a new one from its saved state; idling lets
        // the restored screen attach before its fields are read.
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", Flows.text(main, R.id.pseudo));
        assertEquals("Hello", Flows.text(main, R.id.message));
        // Back from the selfie screen must remove the fragment tagged "selfie" and show the home
        // screen with its open button again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("selfie"));
        assertNotNull(main.findViewById(R.id.button_screeen_it));
    }

    /** The next request for a result with this action, past the others the app made before it. */
    private ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult started;
        // Each call removes the returned request and every request skipped before it. If none
        // matches, the null that Robolectric returns ends the loop with a NullPointerException.
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (!action.equals(started.intent.getAction()));
        return started;
    }

    /**
     * Sets the whole text at once, as if the user had typed it.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Compares identity, not equality: the wait passes once the view holds a drawable object other
     * than before, which may be null.
     */
    private void awaitPhoto(Drawable before) {
        Flows.await(() -> photo() != null && photo() != before);
    }

    private Drawable photo() {
        return ((ImageView) main.findViewById(R.id.photo)).getDrawable();
    }

    /** Answers the permission request in progress as the system does when the user allows it. */
    private void grant(String permission) {
        Intent request;
        do {
            // The permission request reaches the shadow as a started activity with
            // ACTION_REQUEST_PERMISSIONS, so other started activities are skipped until it
            // appears.
            request = shadowOf(main).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        // Only the first requested name is checked.
        assertEquals(permission, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Granting in the shadow application also makes later permission checks succeed, not only
        // this answer.
        shadowOf(main.getApplication()).grantPermissions(permission);
        // Names and results match by index: one name and one PERMISSION_GRANTED.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
    }

    private File picture(int color) throws Exception {
        // A new temporary .jpg file, which the test does not delete.
        File file = File.createTempFile("picture", ".jpg");
        write(file, color);
        return file;
    }

    private static void write(File file, int color) throws Exception {
        // A solid 64x48 frame of the colour, compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the file is complete before the app reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
