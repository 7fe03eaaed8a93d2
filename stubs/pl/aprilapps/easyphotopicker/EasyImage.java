// Stand-in for EasyImage, which is not served here: opens the gallery or the camera and hands back the picked or taken image as a File with the type it was opened with.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQUEST_GALLERY = 7457;
    private static final int REQUEST_CAMERA = 7458;

    private static int lastType;
    private static File cameraFile;

    private EasyImage() {
    }

    public static void openGallery(Activity activity, int type) {
        lastType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** The camera writes into a new file in the external cache dir (the cache dir if there is none). */
    public static void openCamera(Activity activity, int type) {
        lastType = type;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Handles only the results of openGallery and openCamera; other request codes are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        ImageSource source = requestCode == REQUEST_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, lastType);
            return;
        }
        File picked;
        try {
            picked = source == ImageSource.CAMERA ? cameraFile : copyToCache(activity, data.getData());
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, lastType);
            return;
        }
        callbacks.onImagePicked(picked, source, lastType);
    }

    /** The file of the last camera shot, if it is still there. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return cameraFile != null && cameraFile.exists() ? cameraFile : null;
    }

    private static File copyToCache(Activity activity, Uri uri) throws Exception {
        File file = new File(activity.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
