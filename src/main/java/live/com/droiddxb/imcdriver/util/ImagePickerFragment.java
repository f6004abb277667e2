/*
 * Lets the user pick a photo from the camera or the gallery, then passes it to a listener as
 * Base64 JPEG text and can also show it in an ImageView. showImageSourceDialog is the entry point:
 * it requests storage and camera permissions through EasyPermissions when they are needed, then
 * offers the two sources. The camera path first inserts an empty MediaStore entry and keeps its
 * Uri in imageUri, which is saved across recreation because the photo is only read later, in
 * onActivityResult. Both paths end in encodeImage, which loads, scales and compresses the image
 * before the listener is called.
 */
package live.com.droiddxb.imcdriver.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import live.com.droiddxb.imcdriver.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ImagePickerFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * These request codes are how onActivityResult tells a camera result from a gallery result.
     */
    final int cameraRequestCode = 111;
    final int galleryRequestCode = 112;
    /**
     * Holds the Base64 text of the last picked image, not a file path.
     */
    public String imagePath;
    /**
     * Optional, set by the host; when present, the picked image is loaded into it with Glide.
     */
    public ImageView imageView;
    /**
     * Holds where the camera writes its photo, or the gallery's chosen image; it is also the image
     * shown in imageView.
     */
    Uri imageUri;
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * May be null, in which case only imageView is updated.
     */
    ImageSelectListener listener;

    public ImagePickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera Uri after recreation so that a camera result arriving afterwards can
        // still be read.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Passing EXTRA_OUTPUT makes the camera app write the full-size photo into the new MediaStore
     * entry rather than returning only a small thumbnail. Without permissions, it asks for them
     * and opens nothing.
     */
    private void openCamera(Activity activity, int RequestCode) {
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            imageUri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, RequestCode);
        } else {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.allowAppToAccess),
                    cameraRequestCode, permissions);
        }
    }

    /**
     * Any app that can return an image may answer, and the chosen Uri comes back in
     * onActivityResult's data.
     */
    private void openGallery(Activity activity, int RequestCode) {
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, RequestCode);
        } else {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.allowAppToAccess),
                    cameraRequestCode, permissions);
        }
    }

    /**
     * Keeps the aspect ratio with a width of 500. ratio is width divided by height, which is above
     * zero for every non-empty bitmap, so the width branch runs. For 1000x500 the ratio is 2.0,
     * giving 500x250; for 500x1000 it is 0.5, giving 500x1000.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        boolean scaleByWidth = false;
        int newHeight;
        int newWidth;
        float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
        if (ratio > 0)
            scaleByWidth = true;
        int scaleSize = 500;
        if (scaleByWidth) {
            newWidth = scaleSize;
            newHeight = (int) (scaleSize / ratio);
        } else {
            newHeight = scaleSize;
            newWidth = (int) (scaleSize * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Loads the bitmap, scales it, compresses it to JPEG at quality 40 and returns Base64 with
     * DEFAULT flags, which inserts line breaks. The fragment must be attached, because this uses
     * getActivity().
     */
    public String encodeImage(Uri ui_path) throws IOException {
        Bitmap bitmap = scaleBitmap(MediaStore.Images.Media.getBitmap(
                getActivity().getContentResolver(), ui_path));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40,
                byteArrayOutputStream);
        byte[] byteofimages = byteArrayOutputStream.toByteArray();
        bitmap.recycle();
        return Base64.encodeToString(byteofimages, Base64.DEFAULT);
    }

    /**
     * EasyPermissions calls this for any request code once permissions are granted, and it reopens
     * the source dialog.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        showImageSourceDialog();
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // A plain denial does nothing; the app settings screen is offered only when a permission
        // is set never to ask again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this, getString(R.string.allowAppToAccess)).build().show();
        }
    }

    /**
     * This method is used to show a dialog with the options
     * to take a photo, choose one from the gallery or cancel
     */
    @AfterPermissionGranted(123)
    public void showImageSourceDialog() {
        // Request code 123 matches the AfterPermissionGranted annotation, so EasyPermissions
        // reruns this method once all permissions are granted.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Add Photo");
            // Positions follow the items array: 0 is the camera, 1 is the gallery, and anything
            // else (Cancel) closes the dialog.
            builder.setItems(items, (dialog, item) -> {
                if (item == 0) {
                    openCamera(getActivity(), cameraRequestCode);
                } else if (item == 1) {
                    openGallery(getActivity(), galleryRequestCode);
                } else {
                    dialog.dismiss();
                }

            });
            builder.show();
        } else
            EasyPermissions.requestPermissions(this,
                    getString(R.string.allowAppToAccess),
                    123, permissions);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == cameraRequestCode) {
                    // The photo is read from the Uri created in openCamera, not from data.
                    imagePath = encodeImage(imageUri);
                } else if (requestCode == galleryRequestCode) {
                    // Replacing imageUri makes imageView show the same image that was encoded.
                    imageUri = data.getData();

                    imagePath = encodeImage(imageUri);
                }
                // This runs for any OK result; with an unknown request code, imagePath keeps its
                // previous value.
                if (listener != null) {
                    listener.onImageSelected(imagePath);
                }
                if (imageView != null) {
                    Glide.with(this).load(imageUri).into(imageView);
                }


            } catch (Exception e) {
                // On a load or encode failure, neither the listener nor imageView is updated.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied, and any matching
        // AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Interface to get the string path of image
     */

    public interface ImageSelectListener {
        public void onImageSelected(String imagePath);
    }
}
