/*
 * Offers two ways to get a photo. The camera writes a new JPEG into a folder on external storage,
 * and the gallery returns a picked image whose file path is then looked up. Each tap first checks
 * runtime permissions; when one is missing, a rationale dialog's positive button asks the host
 * activity to request it. Results come back through onActivityResult, which turns them into a path
 * string, hands it to the host's MenuListener and dismisses the dialog 200 ms later. The camera
 * flow depends on photoFile, which openCamera sets before the capture starts and which is read
 * again when the result arrives.
 */
package com.quatatec.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.utils.AppConstants;
import com.ice.QuataTec.gen.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user pick a photo from the camera or the gallery. The resulting file path goes to the
 * host activity through MenuListener.onPhotoSelected.
 */
public class PhotoPickerDialogFragment extends DialogFragment {
    /**
     * Host activity, cast in onCreate; it receives the chosen path through onPhotoSelected.
     */
    MenuListener listener;
    /**
     * Passed to startActivityForResult and matched in onActivityResult. Final primitives with
     * constant initializers are constant variables, which is what lets them serve as switch case
     * labels.
     */
    public final int cameraRequestCode = 5;
    public final int galleryRequestCode = 6;
    /**
     * Result of the gallery lookup, carried between the two lookup attempts in onActivityResult.
     */
    String imagePath = null;
    /**
     * Target file for the camera app; it must keep its value from openCamera until the camera
     * result arrives.
     */
    File photoFile = null;
    /**
     * Selectors for showPermissionRationale that pick the dialog text and the permissions asked
     * for; they are not request codes sent to the system.
     */
    int bothPermissionsCode = 1;
    int cameraPermissionCode = 2;
    int storagePermissionCode = 3;

    /**
     * Shows a rationale whose text matches permissionType and forwards requestCode unchanged to
     * the permission request. Any type other than bothPermissionsCode or storagePermissionCode
     * takes the camera branch, both for the text and for the request, and that request asks for
     * camera and storage together.
     */
    public void showPermissionRationale(final int requestCode, Context context, final int permissionType){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (permissionType == bothPermissionsCode){
            builder.setTitle(getString(R.string.app_requried_permission));
            builder.setMessage(getString(R.string.get_external_storage) + "\n\n" + getString(R.string.Camera_permission));
        }else {
            if (permissionType == storagePermissionCode){
                builder.setTitle(getString(R.string.app_requried_permissi));
                builder.setMessage(getString(R.string.external_storage));
            } else {
                builder.setTitle(getString(R.string.app_requried_permissi));
                builder.setMessage(getString(R.string.Camera_permiss));
            }
        }

        builder.setPositiveButton(getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the rationale before the system permission prompt appears.
                dialog.cancel();
                if (permissionType == bothPermissionsCode){
                    requestCameraAndStoragePermissions(requestCode);
                } else {
                    if (permissionType == storagePermissionCode){
                        requestStoragePermission(requestCode);
                    } else {
                        requestCameraAndStoragePermissions(requestCode);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement MenuListener, or this cast throws ClassCastException
        // when the fragment is created.
        listener = (MenuListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pic_image_dialog_fragment, container);
        // Window features have to be requested before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ImageView galleryImageView = v.findViewById(R.id.uGallaryImgView);
        ImageView cameraImageView = v.findViewById(R.id.uCameraImgView);
        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera also needs storage because createImageFile writes to external
                // storage. If both are missing, one combined rationale is shown; otherwise the
                // first missing one is asked for. The camera opens only when both are granted.
                // Request code 45 marks camera taps and 46 marks gallery taps.
                if (!hasCameraPermission() && !hasStoragePermission()){
                    showPermissionRationale(45,getActivity(),bothPermissionsCode);
                }else {
                    if (!hasCameraPermission()){
                        showPermissionRationale(45,getActivity(),cameraPermissionCode);
                    }else {
                        if (!hasStoragePermission()){
                            showPermissionRationale(45,getActivity(),storagePermissionCode);
                        }else {
                            openCamera();
                        }
                    }
                }

            }
        });
        galleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery path needs only storage access to read the picked image.
                if (!hasStoragePermission()){
                    showPermissionRationale(46,getActivity(),storagePermissionCode);
                }else {
                    openGallery();
                }
            }
        });

        return v;
    }

    /**
     * Creates an empty, uniquely named file in AppConstants.imageFolder under the external storage
     * root, named JPEG_<timestamp>_<digits>.jpg. createTempFile adds the digits, so two shots
     * within the same timestamp still get distinct files. Throws IOException when the file cannot
     * be created.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.imageTimestampFormat);
        String timeStamp = sdf.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStorageDirectory();
        File imageFolder = new File(storageDir, AppConstants.imageFolder);
        // A folder that still cannot be made shows up as the IOException from createTempFile
        // below.
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                imageFolder   /* directory */
        );

        return image;
    }
    /**
     * Both permissions go into one system prompt, and the outcome is delivered to the host
     * activity under requestCode.
     */
    private void requestCameraAndStoragePermissions(int requestCode){
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                requestCode);
    }
    private void requestStoragePermission(int requestCode){
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }
    /**
     * Opens an image picker on external media through a chooser. When no app can handle the
     * intent, resolveActivity returns null and the tap does nothing.
     */
    public void openGallery(){
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.
                EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        if (galleryIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(galleryIntent, getActivity()
                    .getResources().getString(R.string.selectPhoto)), galleryRequestCode);
        }
    }
    /**
     * The camera app writes the full-size image into photoFile through a content uri, so
     * onActivityResult never reads the returned intent's data on this path. getUriForFile throws
     * unless package name plus AppConstants.authoritySuffix matches a FileProvider declared by the
     * app.
     */
    public void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photoFile = createImageFile();
        } catch (Exception e) {
            e.printStackTrace();
            // No file for the camera to write into, e.g. storage unavailable or full.
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
            return;
        }
        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + AppConstants.authoritySuffix,photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // resolveActivity is null when no installed app handles ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager())!=null)
        {
            startActivityForResult(takePictureIntent, cameraRequestCode);
        } else {
            Toast.makeText(getActivity(),getActivity().getResources()
                    .getString(R.string.cameraAppNotfound),Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasCameraPermission(){
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

    }
    public boolean hasStoragePermission(){
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the dialog stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode:
                    // Concatenating with an empty string calls File.toString(), which yields
                    // photoFile's path.
                    listener.onPhotoSelected(photoFile+"");
                    // The dismissal runs 200 ms later, after the listener already has the path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    },200);
                    break;

                case galleryRequestCode:
                    // The dismissal is scheduled before the lookup, so the dialog closes after 200
                    // ms even when the lookup below fails.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    },200);
                    try {
                        Uri selectedImageUri = data.getData();
                        // First asks MediaStore for the picked image's file path. If that gives
                        // null, resolveImagePath copies the image into MediaStore and returns the
                        // copy's path.
                        imagePath = getMediaPathFromUri(selectedImageUri);
                        if (imagePath == null)
                            imagePath = resolveImagePath(selectedImageUri);
                        if (imagePath == null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                            return;
                        }
                        listener.onPhotoSelected(imagePath+"");
                    }
                    catch (Exception e)
                    {
                        // Exceptions such as a null data intent are only logged, and the listener
                        // gets nothing.
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * Decodes the image behind the uri, inserts it into MediaStore with saveImage and returns the
     * file path of that new entry. Returns null when the uri cannot be opened. Only
     * OutOfMemoryError leads to the downsampled retries below.
     */
    public String resolveImagePath(Uri selectedImageUri){
        InputStream stream = null;
        String resutlPath = null;
        try {
            stream = getActivity().getContentResolver().openInputStream(
                    selectedImageUri);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(),"" + getResources().getString(R.string.no_record_found),Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            // The first attempt is at full resolution and consumes the stream opened above.
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            resutlPath = getMediaPathFromUri(saveImage(getActivity(), bmp));
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            // Retry with downsampled copies of the image, read again from the picked uri (it has
            // no media path, or this method would not have been called)
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves width and height, so a 4000x3000 image decodes to
                // 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImageUri), null, options);
                // The copy's uri comes straight from MediaStore, so its DATA column is read
                // directly.
                resutlPath = getDataPathFromUri(saveImage(getActivity(), bmp));
            }
            catch(OutOfMemoryError e1)
            {
                e.printStackTrace();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The last attempt takes one eighth per side: 4000x3000 becomes 500x375, 1/64 of
                // the pixels.
                options.inSampleSize = 8;
                try {
                    Bitmap bmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImageUri), null, options);
                    resutlPath = getDataPathFromUri(saveImage(getActivity(), bmp));
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                }
            }
            catch (FileNotFoundException e1)
            {
                e1.printStackTrace();
            }
        }

        return resutlPath;
    }

    /**
     * Resolves a uri to a file path with two queries. The first reads a media id from the uri's
     * own row; the second looks that id up among external images and returns its DATA column.
     * Returns null when the second query finds no row.
     */
    public String getMediaPathFromUri(Uri uri) {
        String idd = "";
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The media id follows the last ':' of the first column
            String columnData = cursor.getString(0);
            // For a first-column value of image:42 this keeps 42. A value with no ':' is kept
            // whole, because lastIndexOf gives -1 and substring then starts at 0.
            idd = columnData.substring(columnData.lastIndexOf(":") + 1);
            cursor.close();
        }
        String selection = MediaStore.Images.Media._ID + " = ? ";
        // When the first query finds no row, the id stays empty and is still used as the selection
        // argument.
        String[] selectionArgs = {idd};
        Cursor mediaCursor = getActivity().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
        String data;
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int column_index = mediaCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            data = mediaCursor.getString(column_index);
            mediaCursor.close();
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Reads the DATA column of the first row of the uri's own query. It is used on uris that
     * saveImage got from MediaStore, whose rows carry that column.
     */
    public String getDataPathFromUri(Uri uri)
    {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        String data = cursor.getString(column_index);
        return data;
    }

    /**
     * Inserts the bitmap as a new MediaStore image titled Title and parses the returned content
     * uri string.
     */
    public Uri saveImage(Context context, Bitmap b) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                b, "Title", null);
        return Uri.parse(path);
    }
}
