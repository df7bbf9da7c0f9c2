/*
 * Lets the user choose an image from the gallery or take one with the camera, crops it, uploads it
 * and hands the resulting URLs to another screen picked by the "position" extra. Each source is
 * guarded by PermissionsHelper checks, and when a permission has to be requested,
 * onRequestPermissionsResult restarts the same action after it is granted. Gallery and camera
 * results go to the cropper, and the cropped image's path drives the uploads: the original file is
 * always uploaded, and for position 1 a watermarked JPEG copy is uploaded after it. showLoading
 * and dismissLoading keep one modal dialog up while the uploads run, and layoutSwitch opens the
 * next activity.
 */
package com.app.kolloki.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.PermissionsHelper;
import com.app.kolloki.helper.UploadPhoto;
import com.app.kolloki.helper.Utils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UploadActivity extends AppCompatActivity {

    private TextView camera_tv, gallery_tv;
    private ImageView camera_iv, gallery_iv;
    /**
     * The two request codes tell gallery and camera results apart in onActivityResult; the crop
     * result is identified by the cropper's own request code.
     */
    private final int galleryIntent = 111;
    private final int cameraIntent = 222;
    /**
     * Selects the follow-up screen in layoutSwitch: 1 to 4 each open a different activity, and the
     * default 0 matches none, so no screen opens after the upload.
     */
    private int position;
    /**
     * url holds the watermarked image's upload result (used only for position 1) and originalUrl
     * holds the upload result for the unmodified file.
     */
    private String url,originalUrl;
    /**
     * Output location handed to the camera app; onActivityResult reads it back when the capture
     * returns.
     */
    private Uri uri;
    private CustomDialog dialog;
    private boolean isLoading;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        LinearLayout gallery_ln = findViewById(R.id.upload_gallery_ln);
        LinearLayout camera_ln = findViewById(R.id.upload_camera_ln);

        // Binds the tab views and sets the gallery tab as the highlighted one on start.
        galleryBtn();

        Intent intent = getIntent();
        if (intent!=null){
            position = intent.getIntExtra("position",0);
        }


        gallery_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab highlight changes before the permission check, so it moves even when the
                // permission is not yet held.
                galleryBtn();

                boolean result = PermissionsHelper.checkForStorage(UploadActivity.this);
                if (result) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, galleryIntent);
                }
            }
        });

        camera_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraBtn();

                boolean result = PermissionsHelper.checkForCamera(UploadActivity.this);
                if (result) {
                    takePhotoFromCamera();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera permission also needs write storage because takePhotoFromCamera creates
        // the capture file on external storage; if that is requested instead, the
        // writeStorageRequest branch below resumes the capture. Only the first grant result is
        // checked.
        if (requestCode == PermissionsHelper.cameraRequest && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            boolean result = PermissionsHelper.checkForWriteStorage(UploadActivity.this);
            if (result) {
                takePhotoFromCamera();
            }

        }
        else if (requestCode == PermissionsHelper.storageRequest && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, galleryIntent);
        }
        else if (requestCode == PermissionsHelper.writeStorageRequest && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            takePhotoFromCamera();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The camera writes to the URI passed as EXTRA_OUTPUT, so the saved uri is used instead of
        // the returned intent's data.
        if (requestCode == cameraIntent && resultCode == RESULT_OK) {
            if (uri != null) {
                boolean result = PermissionsHelper.checkForWriteStorage(UploadActivity.this);
                if (result) {
                    CropImage.activity(uri).start(this);
                }

            }
        }
        else if (requestCode == galleryIntent && resultCode == RESULT_OK) {
            Uri gallery_uri = data.getData();
            CropImage.activity(gallery_uri).start(this);

        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // Cropped content is turned into a file path; a null path ends the flow with no
                // message.
                String imagePath = UploadPhoto.getAbsolutePath(this, resultUri);

                if (imagePath != null) {

                    Bitmap image = null;

                    try {
                        image = BitmapFactory.decodeFile(imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The watermarked copy is built and saved before the network check and even
                    // for positions that upload only the original.
                    final Bitmap bitmap =  Utils.addWatermark(this,image);
                    final File file = fileImage(bitmap);
                    File originalFile =  new File(imagePath);

                    if (NoInternet.onReceive()){

                        showLoading();

                        // The original is uploaded first; only after it succeeds does position 1
                        // start the second, watermarked upload, so url is set after originalUrl.
                        UploadPhoto.originalImage(this,originalFile, new UploadPhoto.UploadCallback() {
                            @Override
                            public void onSuccess(boolean status, String message) {
                                if (status){
                                    if (message!=null){

                                        originalUrl = message;
                                        if (position == 1){
                                            UploadPhoto.uploadImage(UploadActivity.this,file, new UploadPhoto.UploadCallback() {
                                                @Override
                                                public void onSuccess(boolean status, String message) {
                                                    if (status){
                                                        if (message!=null){
                                                            dismissLoading();
                                                            url = message;
                                                            Toast.makeText(UploadActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
                                                            layoutSwitch();
                                                        }
                                                    }
                                                    else{
                                                        dismissLoading();
                                                        Toast.makeText(UploadActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                        else{
                                            dismissLoading();
                                            Toast.makeText(UploadActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
                                            layoutSwitch();
                                        }

                                    }
                                }
                                else{
                                    dismissLoading();
                                    Toast.makeText(UploadActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    else{
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
                    }

                }

            }

        }

    }

    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    @SuppressLint("SimpleDateFormat")
    private void takePhotoFromCamera() {

        // File names are timestamped to the second; a name already in use within the same second
        // hits the else branch, which deletes and recreates the file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        String fileName = dateFormat.format(new Date());
        File photo = new File(Environment.getExternalStorageDirectory(), "Img" + "_" + fileName + ".jpg");

        if (!photo.exists()) {
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            photo.delete();
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The authority string has to match the FileProvider declared for the app, otherwise
        // getUriForFile throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(UploadActivity.this, "com.app.kolloki.provider", photo);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(i, cameraIntent);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to "photo_" plus a timestamp in external storage;
     * it returns null when compress reports failure or any step throws.
     */
    private static File fileImage(Bitmap bitmap) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        String fileName = dateFormat.format(new Date());
        String storeFileName = "photo_" + fileName + ".jpeg";

        File destination = new File(Environment.getExternalStorageDirectory(), storeFileName);

        FileOutputStream outPutStream;

        try {
            outPutStream = new FileOutputStream(destination);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);
            outPutStream.flush();
            outPutStream.close();
            if (!written) return null;
        } catch (Exception e) {
            return null;
        }

        return destination;
    }

    /**
     * Position 1 leaves this activity on the back stack and passes both URLs; positions 2 to 4
     * pass only originalUrl as "post_url" and finish this screen. Values are concatenated onto an
     * empty string, so a null URL arrives as "null".
     */
    private void layoutSwitch(){

        if (position == 1){
            Intent intent = new Intent(UploadActivity.this,PostUploadActivity.class);
            intent.putExtra("post_url",""+url);
            intent.putExtra("original_url",""+originalUrl);
            startActivity(intent);
        }
        else if (position == 2){
            Intent intent = new Intent(UploadActivity.this,NewContestActivity.class);
            intent.putExtra("post_url",""+originalUrl);
            startActivity(intent);
            finish();
        }
        else if (position == 3){
            Intent intent = new Intent(UploadActivity.this,ParticipateActivity.class);
            intent.putExtra("post_url",""+originalUrl);
            startActivity(intent);
            finish();
        }
        else if (position == 4){
            Intent intent = new Intent(UploadActivity.this,EditProfileActivity.class);
            intent.putExtra("post_url",""+originalUrl);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Looks the tab views up again on each call, then shows the gallery tab in normal colours and
     * dims the camera tab; cameraBtn does the reverse.
     */
    private void galleryBtn() {
        gallery_tv = findViewById(R.id.upload_gallery_tv);
        camera_tv = findViewById(R.id.upload_camera_tv);

        gallery_iv = findViewById(R.id.upload_gallery_iv);
        camera_iv = findViewById(R.id.upload_camera_iv);

        gallery_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal_text));
        camera_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sub_text));

        gallery_iv.setImageResource(R.drawable.feed);
        camera_iv.setImageResource(R.drawable.photo_light);
    }

    private void cameraBtn() {
        gallery_tv = findViewById(R.id.upload_gallery_tv);
        camera_tv = findViewById(R.id.upload_camera_tv);

        gallery_iv = findViewById(R.id.upload_gallery_iv);
        camera_iv = findViewById(R.id.upload_camera_iv);

        gallery_iv.setImageResource(R.drawable.feed_light);
        camera_iv.setImageResource(R.drawable.photo);

        gallery_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.sub_text));
        camera_tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.normal_text));
    }

    /**
     * isLoading keeps a second call from opening another dialog; the dialog cannot be cancelled by
     * back or outside touches, so only dismissLoading closes it.
     */
    public void showLoading(){
        if (!isLoading){
            isLoading = true;
            dialog = new CustomDialog(this);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * The flag is cleared before dismiss; if dismiss throws, the catch finds it false and sets it
     * back to true, so later showLoading calls open no new dialog.
     */
    public void dismissLoading(){
        try{
            if (isLoading){
                isLoading = false;
                dialog.dismiss();
            }
        }catch (Exception e){
            if (isLoading){
                isLoading = false;
            }
            else{
                isLoading = true;
            }
        }
    }
}
