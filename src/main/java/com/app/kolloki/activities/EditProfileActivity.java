/*
 * Loads the signed-in user's profile from the server, shows it, and lets the user send a new name,
 * bio, business category and photo URL. onCreate fills fields from SharedHelper and calls getData,
 * which posts the access token to navBarEditProfile, fills the bio, counters, photo and category,
 * and then calls getIntentData so a "post_url" extra can replace the server photo. The spinner
 * listener records the chosen category in category_state and selected_category, and the confirm
 * button checks these before posting to editProfile. The server's userStatus decides whether the
 * category row is shown; when it is hidden, category_state is forced true so the check passes. On
 * success the new name and image are saved and the feed is started as the root of a new task.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.NewPasswordDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Kept as a field because the getData response callback fills it after onCreate has returned.
     */
    private EditText bio_et;
    /**
     * Category row, shown or hidden according to userStatus from the getData response.
     */
    private LinearLayout category_ln;
    private CircleImageView prof_photo;
    /**
     * The closed spinner's selected view, captured in onItemSelected; it stays null until the
     * first selection event, which is why getData checks it before writing to it.
     */
    private TextView category_tv;
    private TextView followers_tv, following_tv, photos_count_tv, userName_tv;
    private NewPasswordDialog newPasswordDialog;

    /**
     * category_state is true once a real category (position above 0) is selected, or when getData
     * hides the category row; userStatus is only assigned for server values 0 and 1.
     */
    private boolean category_state, userStatus;

    /**
     * Read once in onCreate and sent in both the load request and the update request.
     */
    private String accessToken;

    private String name_st, bio_st;

    /**
     * Text of the selected spinner item, including the placeholder at position 0; while it is
     * still null it is sent as the string "null" because of the ""+ concatenation.
     */
    private String selected_category = null;

    /**
     * Photo URL sent with the update: the "post_url" extra if present, otherwise the stored
     * "myImage" value.
     */
    private String user_image_2;

    /* Override the activity's attachBaseContext() method to call Calligraphy's wrapper */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        RelativeLayout back_rl = (RelativeLayout)findViewById(R.id.toolbar_back);
        RelativeLayout edit_email_rl = (RelativeLayout)findViewById(R.id.act_edit_email_iv);
        RelativeLayout edit_password_rl = (RelativeLayout)findViewById(R.id.act_edit_password_iv);

        Button confirmBtn = (Button) findViewById(R.id.act_edit_conf_btn);

        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        ImageView plus_edit = (ImageView)findViewById(R.id.edit_profile_add);
        plus_edit.setVisibility(View.VISIBLE);

        View toolbar_view = findViewById(R.id.toolbar_view);

        final EditText name_et = (EditText)findViewById(R.id.act_edit_name_et);
        bio_et = (EditText)findViewById(R.id.act_edit_bio_et);
        EditText email_et = (EditText)findViewById(R.id.act_edit_email_et);
        EditText password_et = (EditText)findViewById(R.id.act_edit_password_et);
        final Spinner category_et = (Spinner)findViewById(R.id.act_edit_category_et);
        category_ln = (LinearLayout)findViewById(R.id.act_edit_category_ln);

        prof_photo = (CircleImageView)findViewById(R.id.act_edit_pic_iv);

        userName_tv = (TextView) findViewById(R.id.act_edit_user_tv);
        followers_tv = (TextView) findViewById(R.id.act_edit_followers);
        following_tv = (TextView) findViewById(R.id.act_edit_following);
        photos_count_tv = (TextView) findViewById(R.id.act_edit_photo_count);

        // Created once here and reused each time the password row is clicked.
        newPasswordDialog = new NewPasswordDialog(EditProfileActivity.this);

        Utils.hideKeyboard(this);

        // Must be read before getData runs, because the request body is built from this field.
        accessToken = SharedHelper.getKey(this,"accessToken");

        // Prefilled from stored values; the getData response writes the name only to userName_tv,
        // not to this field.
        name_et.setText(SharedHelper.getKey(this,"name_login"));
        email_et.setText(SharedHelper.getKey(this,"email_login"));
        toolbar_title.setText(R.string.edit_profile);
        toolbar_title.setAllCaps(true);
        toolbar_view.setVisibility(View.GONE);

        // Starts the asynchronous profile load; its callback later writes to the views and state
        // fields found above.
        getData();

        prof_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens UploadActivity with position 4 and finishes this screen; getIntentData and
                // the confirm handler read a "post_url" extra from the intent that started this
                // activity.
                Intent intent = new Intent(EditProfileActivity.this,UploadActivity.class);
                intent.putExtra("position",4);
                startActivity(intent);
                finish();
            }
        });

        final String [] array;
        // Index 0 is a placeholder prompt. getData finds a server category with getPosition on
        // these exact strings, so "Music", for example, maps to index 9.
        array = new String[]{"Select any category","Book","Magazine","Event Source","Company","Organisation","Local Business",
                "Website", "Blog", "Music", "Television", "Film", "Brand", "Product", "People", "Sport", "Information Technology",
                "Other"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(EditProfileActivity.this, android.R.layout.simple_spinner_item, array) {

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the placeholder from being picked in the dropdown,
                // although it remains the initial selection.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Greys the placeholder in the dropdown list so it reads as a prompt, and shows
                // every real category in black.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

        };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category_et.setAdapter(arrayAdapter);
        category_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For example, position 9 ("Music") gives true and position 0 gives false; the
                // confirm handler requires true.
                category_state = position > 0;

                // getSelectedView returns the view the closed spinner displays, and it is stored
                // so getData can overwrite its text.
                category_tv = (TextView) category_et.getSelectedView();

                if (position == 0){
                    category_tv.setTextColor(Color.GRAY);
                }

                // Stores the item text even for the placeholder; category_state, not this value,
                // decides whether the form may be sent.
                selected_category = parent.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        // Both fields stay disabled in every case; the branches below change only row visibility
        // and the password text.
        email_et.setEnabled(false);
        password_et.setEnabled(false);

        String status = SharedHelper.getKey(this,"facebook");

        // When the stored value equals "login" (any case), both edit rows are hidden and the
        // password field shows a single space; otherwise the stored password is shown and the
        // password edit row is visible.
        if (status.equalsIgnoreCase("login")){
            edit_password_rl.setVisibility(View.GONE);
            edit_email_rl.setVisibility(View.GONE);
            password_et.setText(" ");
            password_et.setEnabled(false);
            email_et.setEnabled(false);
        }
        else {
            password_et.setText(SharedHelper.getKey(this,"pwd_login"));
            edit_password_rl.setVisibility(View.VISIBLE);
            edit_email_rl.setVisibility(View.GONE);
            password_et.setEnabled(false);
            email_et.setEnabled(false);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image URL is resolved at click time: the "post_url" extra first, then the
                // stored "myImage" value. If both are null, user_image_2 stays null.
                Intent intent = getIntent();
                if (intent != null) {

                    user_image_2 = intent.getStringExtra("post_url");

                    if (user_image_2 == null) {

                        String userUrl = SharedHelper.getKey(EditProfileActivity.this, "myImage");
                        if (userUrl == null) {
                            user_image_2 = null;

                        } else {
                            user_image_2 = userUrl;
                        }
                    }
                }

                // Trimmed values, so an input of only spaces becomes "" before Utils.isValidText
                // checks it.
                name_st = name_et.getText().toString().trim();
                bio_st = bio_et.getText().toString().trim();

                // All three conditions must hold. For example, a name "Ann" with an empty bio goes
                // to the else branch and shows the bio message.
                if (Utils.isValidText(name_st) && category_state && Utils.isValidText(bio_st))
                {

                    if (NoInternet.onReceive()){

                        Utils.showLoading(EditProfileActivity.this);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The ""+ concatenation turns any null field into the text "null" in
                            // the request body.
                            jsonObject.put("accessToken",""+accessToken);
                            jsonObject.put("name",""+name_st);
                            jsonObject.put("bio",""+bio_st);
                            jsonObject.put("userImage",""+user_image_2);
                            jsonObject.put("businesscategory",""+selected_category);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        VolleyRequest.volleyStringPost(EditProfileActivity.this,ApiCall.editProfile, new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {

                                // Boolean.parseBoolean yields true only for "true" in any case; a
                                // missing key gives "" and so false.
                                boolean success = Boolean.parseBoolean(response.optString("succes"));

                                // Dismissed before branching so the loading indicator clears on
                                // both success and failure.
                                Utils.dismissLoading();

                                if (success){

                                    // The new name comes from the first element of the "resul"
                                    // array, while the image comes from the top-level "userImage"
                                    // key.
                                    JSONArray jsonArray = response.optJSONArray("resul");
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                                    String name_new = jsonObject1.optString("name");

                                    String image_new = response.optString("userImage");

                                    // Saved so that later screens, and this screen's prefill in
                                    // onCreate, see the updated name and image.
                                    SharedHelper.putKey(EditProfileActivity.this,"name_login",""+name_new);
                                    SharedHelper.putKey(EditProfileActivity.this,"myImage",""+image_new);
                                    Toast.makeText(EditProfileActivity.this, R.string.profile_updated,Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(EditProfileActivity.this,MainFeedActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // setFlags replaces the CLEAR_TOP flag added just above, so
                                    // the final flags are NEW_TASK|CLEAR_TASK: the existing task
                                    // is cleared and the feed becomes its root.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                                else
                                {
                                    Toast.makeText(EditProfileActivity.this, R.string.profile_updated_failed,Toast.LENGTH_SHORT).show();
                                }

                            }
                        },jsonObject);

                    }
                    else
                    {
                        Toast.makeText(EditProfileActivity.this, R.string.no_internet,Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Only the first failing check produces a message, in this order: name, then
                    // bio, then category.
                    if (!Utils.isValidText(name_st)) {
                        Toast.makeText(EditProfileActivity.this, R.string.edit_name, Toast.LENGTH_SHORT).show();
                    }

                    else if (!Utils.isValidText(bio_st)){
                        Toast.makeText(EditProfileActivity.this, R.string.edit_bio, Toast.LENGTH_SHORT).show();
                    }
                    else if (!category_state){
                        Toast.makeText(EditProfileActivity.this, R.string.category_select, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        edit_password_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordDialog.show();
            }
        });
    }

    /**
     * Each lifecycle hook below hides the soft keyboard before passing control on to the
     * superclass.
     */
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

    @Override
    protected void onStop() {
        Utils.hideKeyboard(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }

    /**
     * Posts the access token to navBarEditProfile and fills the bio, category, counters and photo
     * from the first element of the response's "user" array.
     */
    private void getData(){

        if (NoInternet.onReceive()){

            Utils.showLoading(EditProfileActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken",""+accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyRequest.volleyStringPost(EditProfileActivity.this,ApiCall.navBarEditProfile, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    // Dismissed first, so the loading indicator clears before any view is filled.
                    Utils.dismissLoading();

                    JSONArray jsonArray = response.optJSONArray("user");

                    JSONObject jsonObject = jsonArray.optJSONObject(0);

                    String name = jsonObject.optString("name");

                    String bio = jsonObject.optString("bio");

                    // A bio equal to the text "null" (any case) counts as absent, and a sample
                    // hint is shown instead.
                    if (!bio.equalsIgnoreCase("null")){
                        bio_et.setText(bio);
                    }
                    else
                    {
                        bio_et.setHint(R.string.bio_sample);
                    }

                    String businessCategory = jsonObject.optString("businesscategory");

                    // Only runs if the spinner listener has already captured the selected view.
                    if (category_tv != null) category_tv.setText(businessCategory);

                    // The string is parsed as an int: 1 sets userStatus true, 0 sets it false, and
                    // any other number leaves its previous value.
                    int numb = Integer.parseInt(jsonObject.optString("userStatus"));

                    if (numb == 1){
                        userStatus = true;
                    } else if (numb == 0){
                        userStatus = false;
                    }

                    // For a business user the row is shown and the spinner moves to the matching
                    // category; that selection fires the listener, which sets category_state and
                    // selected_category.
                    if (userStatus){
                        category_ln.setVisibility(View.VISIBLE);
                        Spinner category_et = (Spinner)findViewById(R.id.act_edit_category_et);
                        category_et.setSelection(((ArrayAdapter<String>) category_et.getAdapter()).getPosition(businessCategory));
                    } else {
                        category_ln.setVisibility(View.GONE);
                        // The category row is hidden, so the category requirement is met here and
                        // confirm needs only a valid name and bio. The spinner listener also
                        // writes category_state, so a later selection event overwrites it.
                        category_state = true;
                    }

                    userName_tv.setText(name);

                    String userImage = jsonObject.optString("userImage");

                    String followings = jsonObject.optString("total_followings");
                    following_tv.setText(followings);

                    String followers = jsonObject.optString("total_followers");
                    followers_tv.setText(followers);

                    String photo_count = jsonObject.optString("photocount");
                    photos_count_tv.setText(photo_count);

                    // The same "null" text check as the bio. Glide shows no_profile while loading
                    // and on error, and the listener also sets it on failure; returning false lets
                    // Glide apply its own error handling too.
                    if (!userImage.equalsIgnoreCase("null")){
                        RequestOptions requestOptions1 = new RequestOptions()
                                .error(R.drawable.no_profile)
                                .placeholder(R.drawable.no_profile);

                        Glide.with(EditProfileActivity.this.getApplicationContext())
                                .load(userImage)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        prof_photo.setImageResource(R.drawable.no_profile);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .apply(requestOptions1)
                                .into(prof_photo);

                        // Both branches call getIntentData after the server photo is handled, so a
                        // "post_url" extra takes precedence over it.
                        getIntentData();
                    } else {
                        prof_photo.setImageResource(R.drawable.no_profile);
                        getIntentData();
                    }
                }
            },jsonObject);

        }
        else {
            Toast.makeText(this, R.string.no_internet,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If a "post_url" extra is present, it is stored in user_image_2 and loaded into the photo
     * view, or no_profile is shown when it equals "null". Without the extra, the photo set by
     * getData is left as it is.
     */
    private void getIntentData(){

        Intent intent = getIntent();

        if (intent !=null){
            user_image_2 = intent.getStringExtra("post_url");

            if (user_image_2 != null){

                if (!user_image_2.equalsIgnoreCase("null")){
                    RequestOptions requestOptions1 = new RequestOptions()
                            .error(R.drawable.no_profile)
                            .placeholder(R.drawable.no_profile);

                    Glide.with(EditProfileActivity.this.getApplicationContext())
                            .load(user_image_2)
                            .apply(requestOptions1)
                            .into(prof_photo);
                }

                else
                {
                    prof_photo.setImageResource(R.drawable.no_profile);
                }

            }
        }

    }

}
