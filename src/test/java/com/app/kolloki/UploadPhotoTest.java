/*
 * Drives the photo upload flow end to end under Robolectric. The feed's shoot button opens the
 * upload screen, and a gallery pick or camera capture goes through the cropper. The upload then
 * shows its toast and opens the next screen with the watermarked and original URLs as extras. The
 * tests either fill the post form and check the feed and the server's copy, or walk the form's
 * validation messages in order. The static helpers are shared with UploadsContestsTest, and count
 * is the only state, advanced by email().
 */
package com.app.kolloki;

import static com.app.kolloki.AppHost.api;
import static com.app.kolloki.AppHost.click;
import static com.app.kolloki.AppHost.type;
import static com.app.kolloki.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.PostUploadActivity;
import com.app.kolloki.activities.UploadActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Uploading a photo: gallery or camera, crop, upload, then the post form; its helpers serve the contest tests too. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {

    /**
     * Shared by every test in the JVM; email() joins it with System.nanoTime so that accounts made
     * within a run never reuse an address.
     */
    private static int count;

    @Test
    public void galleryPhotoIsCroppedUploadedAndPostedToTheFeed() throws Exception {
        // The returned user JSON keeps its accessToken, which token(me) later uses to query the
        // feed directly.
        JSONObject me = AppHost.signedIn(email(), "Poster");
        Activity feed = AppHost.launch();
        click(feed, R.id.main_shoot_ln);
        // true makes fromGallery expect the storage permission prompt before the picker opens.
        Activity post = fromGallery(AppHost.next(), true);
        assertTrue(post instanceof PostUploadActivity);
        String url = post.getIntent().getStringExtra("post_url");
        // The upload screen passes two URLs on: post_url, which must name the watermarked image
        // and is later stored as linkImage, and original_url.
        assertTrue(url.contains("watermark") && post.getIntent().getStringExtra("original_url").contains("original"));

        pickChips(post, "Nature", "Travel");
        type(post, R.id.post_upload_description, "Morning light");
        // Choosing yes makes the price required; 5 sits inside the $2 to $10 range that the rules
        // test checks.
        click(post, R.id.post_upload_rb_yes);
        type(post, R.id.post_upload_price, "5");
        click(post, R.id.post_btn);
        // With every field valid, post_btn opens the seller questions dialog instead of posting;
        // all three yes answers are needed before its button sends the post.
        Dialog questions = dialogWith(R.id.dialog_seller_pay);
        for (int id : new int[]{R.id.post_upload_rb_yes1, R.id.post_upload_rb_yes2, R.id.post_upload_rb_yes3}) {
            questions.findViewById(id).performClick();
        }
        questions.findViewById(R.id.dialog_seller_pay).performClick();
        // The post request is asynchronous, so the main feed is started only after the reply
        // arrives.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("Photo posted", ShadowToast.getTextOfLatestToast());

        Activity main = AppHost.next();
        assertTrue(main instanceof MainFeedActivity);
        RecyclerView list = main.findViewById(R.id.recycler_feed);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The feed row shows the picked categories joined with ", " in the order they were
        // clicked.
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("Nature, Travel"));
        JSONObject posted = api("feeds", token(me)).getJSONArray("NewsPosts").getJSONObject(0);
        assertEquals(url, posted.getString("linkImage"));
        assertEquals(5, posted.getInt("amount"));
        // Q3 holds the third question's answer, "yes" because post_upload_rb_yes3 was clicked.
        assertEquals("yes", posted.getString("Q3"));
    }

    @Test
    public void cameraAsksPermissionsAndUploadsOriginalAndWatermarked() throws Exception {
        AppHost.signedIn(email(), "Camera");
        Activity feed = AppHost.launch();
        click(feed, R.id.main_shoot_ln);
        Activity upload = AppHost.next();
        click(upload, R.id.upload_camera_ln);
        // The camera permission is asked first and storage second, and grant checks each request
        // in that order.
        grant(upload, Manifest.permission.CAMERA);
        grant(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShadowActivity.IntentForResult capture = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app supplies its own output URI, so the test plays the camera by writing the JPEG
        // there and then returning RESULT_OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = upload.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo().toPath()));
        }
        shadowOf(upload).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Activity post = crop(upload);
        byte[] original = read(post.getIntent().getStringExtra("original_url"));
        byte[] marked = read(post.getIntent().getStringExtra("post_url"));
        // Both downloads must be non-empty and differ, which shows the watermarked copy is not
        // just the original.
        assertTrue(original.length > 0 && marked.length > 0 && !Arrays.equals(original, marked));
    }

    @Test
    public void postUploadRulesStopBeforeTheRequest() {
        AppHost.signedIn(email(), "Rules");
        // Both URLs are never fetched here, because every step stops at validation or in the
        // questions dialog before a request.
        Activity post = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PostUploadActivity.class)
                .putExtra("post_url", "u").putExtra("original_url", "o"));
        // With no labels this only waits for the categories to load.
        pickChips(post);
        click(post, R.id.post_btn);
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        pickChips(post, "Nature", "Travel", "Food");
        click(post, R.id.post_btn);
        assertEquals("Select at most 2 categories", ShadowToast.getTextOfLatestToast());
        // A selected chip's text gains two spaces and a ×; clicking it by that text removes Food
        // and leaves two categories.
        find(post.findViewById(R.id.post_upload_category_chip), "Food  \u00d7").performClick();
        click(post, R.id.post_btn);
        // The missing description is reported as an error on the field, not as a toast.
        assertEquals("Please enter a description", ((EditText) post.findViewById(R.id.post_upload_description)).getError());
        type(post, R.id.post_upload_description, "A lake");
        click(post, R.id.post_btn);
        assertEquals("Please choose whether the photo is for sale", ShadowToast.getTextOfLatestToast());
        click(post, R.id.post_upload_rb_yes);
        click(post, R.id.post_btn);
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
        type(post, R.id.post_upload_price, "11");
        click(post, R.id.post_btn);
        assertEquals("The price must be between $2 and $10", ShadowToast.getTextOfLatestToast());
        // Out-of-range prices must stop the form before the questions dialog opens.
        assertNull(dialogWith(R.id.dialog_seller_pay));

        // Choosing no drops the price rule, so the same form now reaches the questions dialog.
        click(post, R.id.post_upload_rb_no);
        click(post, R.id.post_btn);
        Dialog questions = dialogWith(R.id.dialog_seller_pay);
        questions.findViewById(R.id.dialog_seller_pay).performClick();
        assertEquals("Please answer all the questions", ShadowToast.getTextOfLatestToast());
        questions.findViewById(R.id.post_upload_rb_yes1).performClick();
        questions.findViewById(R.id.dialog_seller_pay).performClick();
        // The dialog's message depends on how many answers are missing: none gives the first text,
        // some give the second.
        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs any pending work, no screen has been started, so nothing was
        // posted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    static String email() {
        // For example the first call gives u1.<nanoTime>@example.com.
        return "u" + (++count) + "." + System.nanoTime() + "@example.com";
    }

    static JSONObject token(JSONObject user) throws Exception {
        // A new request body holding only the access token; callers add further fields with put.
        return new JSONObject().put("accessToken", user.getString("accessToken"));
    }

    /** Picks a photo from the gallery on the upload screen, crops it and returns the screen the upload opens. */
    static Activity fromGallery(Activity upload, boolean askPermission) throws Exception {
        assertTrue(upload instanceof UploadActivity);
        if (!askPermission) {
            // Granting up front means the gallery click goes straight to the picker, with no
            // prompt to answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        click(upload, R.id.upload_gallery_ln);
        if (askPermission) grant(upload, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result points at a freshly generated JPEG file.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        return crop(upload);
    }

    private static Activity crop(Activity upload) {
        // The cropper is started for a result; Robolectric does not launch it, so the test builds
        // it from that same intent.
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        find(cropper.getWindow().getDecorView(), "Crop").performClick();
        // Pending started activities are drained so that the peek further down sees only the
        // screen opened after the upload.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passing the cropper's own result code and intent back to the upload screen is what
        // starts the upload.
        shadowOf(upload).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload has finished once its next screen has been started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("Photo uploaded", ShadowToast.getTextOfLatestToast());
        return AppHost.next();
    }

    /** Checks that the screen asks for the permission, then answers as the system's dialog does when it is granted. */
    private static void grant(Activity activity, String permission) {
        ShadowActivity screen = shadowOf(activity);
        // Only the first name of the last request is checked, so each request must ask for exactly
        // the expected permission first.
        assertEquals(permission, screen.getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        // The permission request also shows up as an activity started for a result, whose intent
        // is answered below.
        assertTrue(ask.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        // Drains any further requests started for a result so that later calls see only what the
        // screen starts after the grant.
        while (screen.getNextStartedActivityForResult() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Granting before the result lets the screen's own permission check pass when the callback
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        screen.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Running the looper lets the screen act on the grant, for example by opening the picker
        // or camera.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first showing dialog that holds the view, or null; callers use null to assert
     * that no such dialog opened.
     */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        file.deleteOnExit();
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // Green comes from x*4 (0 to 236) and blue from y*6 (0 to 234), so neither channel passes
        // 255; for x=10, y=5 the pixel is 40<<8 | 30 = 10270.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, x * 4 << 8 | y * 6);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static byte[] read(String url) throws Exception {
        // Downloads the whole file behind an upload URL so the two images can be compared byte for
        // byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits for the categories to arrive in the chips input, then picks the given ones. */
    private static void pickChips(Activity post, String... labels) {
        View chips = post.findViewById(R.id.post_upload_category_chip);
        // The Nature chip appearing shows the category list has arrived.
        waitFor(() -> find(chips, "Nature") != null);
        // An unknown label makes find return null and the click throw.
        for (String label : labels) find(chips, label).performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose text matches exactly; the first match in
        // document order wins, and null means none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // The instanceof check in the loop condition makes a leaf view skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
