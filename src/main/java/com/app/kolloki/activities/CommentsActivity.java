/*
 * Shows the comments of one post and lets the user add new ones. onCreate refreshes the user's
 * name and picture from the navbar endpoint. It then takes postId and position from the launching
 * intent, fetches the post's comments into mainJSONArray, and binds that array to a
 * CommentActRecycler. Posting appends the comment to mainJSONArray at once, notifies the adapter,
 * publishes a CommentEvent with the new count, and then sends the comment to the server. The reply
 * copies the server's id and postId into that same local entry. mainJSONArray is shared state: the
 * adapter, the scroll calls and the event all depend on its contents and length.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.EventBus.CommentEvent;
import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.adapter.CommentActRecycler;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity Class For Showing Comments
 * Sending Comments to Server
 */
public class CommentsActivity  extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText comments_et;
    private JSONArray mainJSONArray; //For Storing and adding comments to ongoing list of comments
    private String postId,accessToken,comment;
    /**
     * Stays null until the comment list arrives, so the post handler checks it before notifying;
     * comments added earlier go into the empty placeholder array, which the loaded array then
     * replaces.
     */
    private CommentActRecycler commentActRecycler; //Recycler for comments

    /**
     * First read from preferences, then overwritten by the navbar response; both are copied into
     * every comment the user adds here.
     */
    private String profUrl,profName;

    /**
     * Post index from the intent, 0 if absent, passed back unchanged in every CommentEvent.
     */
    private int position;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        RelativeLayout backRl = findViewById(R.id.toolbar_back);
        CircleImageView my_photo = findViewById(R.id.act_comments_prof);
        TextView tool_title = findViewById(R.id.toolbar_title);
        CircleImageView circleImageView = findViewById(R.id.toolbar_pic);
        TextView post_tv = findViewById(R.id.comments_tv);

        profUrl = SharedHelper.getKey(CommentsActivity.this,"myImage");//To get From SharedPrefs
        profName = SharedHelper.getKey(CommentsActivity.this,"name_login");//To get From SharedPrefs

        recyclerView =findViewById(R.id.comments_rc);
        comments_et = findViewById(R.id.act_comments_et);

        my_photo.setVisibility(View.VISIBLE);
        tool_title.setText(getString(R.string.comments));

        accessToken = SharedHelper.getKey(CommentsActivity.this,"accessToken");//To get From SharedPrefs
        mainJSONArray = new JSONArray();


        // The toolbar picture uses the default drawable when the stored URL equals the text
        // "null"; otherwise Glide loads it, with the same drawable as placeholder and on error.
        String savedProfUrl = SharedHelper.getKey(CommentsActivity.this,"myImage");

        if(savedProfUrl.equalsIgnoreCase("null")){
            circleImageView.setImageResource(R.drawable.no_profile);
        }
        else {
            // START TOOLBAR PIC
            RequestOptions options = new RequestOptions().error(R.drawable.no_profile)
                    .placeholder(R.drawable.no_profile);
            if(savedProfUrl.equalsIgnoreCase("null")){
                circleImageView.setImageResource(R.drawable.no_profile);
            }
            else {
                Glide.with(getApplicationContext()).load(savedProfUrl).apply(options).into(circleImageView);
            }
            // END TOOLBAR PIC
        }

        // Placeholder and error options for the user's own photo, which is loaded after the navbar
        // reply.
        final RequestOptions options = new RequestOptions().error(R.drawable.no_profile)
                .placeholder(R.drawable.no_profile);

        //✻ API

        if (NoInternet.onReceive()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Refreshes the user's name and picture from the server and writes them back to
            // preferences, so the posting code and later screens use current values.
            VolleyRequest.volleyStringPost(CommentsActivity.this, ApiCall.navbar, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only the first element of the navbar array is read.
                    JSONObject mainJsonObject1 = response.optJSONArray("navbar").optJSONObject(0);
                    profName = mainJsonObject1.optString("name");
                    profUrl = mainJsonObject1.optString("userImage");
                    SharedHelper.putKey(CommentsActivity.this, "myImage", "" + profUrl);
                    SharedHelper.putKey(CommentsActivity.this, "name_login", "" + profName);

                    // A picture URL equal to the text "null" gets the default drawable instead of
                    // a Glide load.
                    if (profUrl.equalsIgnoreCase("null")) {
                        my_photo.setImageResource(R.drawable.no_profile);
                    } else {
                        Glide.with(getApplicationContext()).load(profUrl).apply(options).into(my_photo);
                    }

                }
            }, jsonObject);
        }
        else {
            Toast.makeText(CommentsActivity.this, R.string.no_internet,
                    Toast.LENGTH_SHORT).show();
        }

        //✻ API





        Intent intent = getIntent();

        if (intent!=null){

            postId = intent.getStringExtra("postId");
            position=intent.getIntExtra("position",0);

            //✻ Get Comments

            if (NoInternet.onReceive()){
                // The loading indicator is dismissed at the start of the success callback.
                Utils.showLoading(CommentsActivity.this);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken",""+ accessToken);
                    jsonObject.put("postId",""+ postId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url= ApiCall.showComments;

                VolleyRequest.volleyStringPost(CommentsActivity.this, url, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Utils.dismissLoading();
                        // Replaces the placeholder array; the adapter is built on this same
                        // instance, so later appends appear through the notify calls.
                        mainJSONArray = response.optJSONArray("PostComments");

                        commentActRecycler = new CommentActRecycler(CommentsActivity.this,mainJSONArray);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CommentsActivity.this);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(commentActRecycler);
                        recyclerView.scrollToPosition(mainJSONArray.length()-1);
                        //For Making Sure that If list are Longer then last comment should be visible

                    }
                },jsonObject);

            }else {
                Toast.makeText(CommentsActivity.this, R.string.no_internet,
                        Toast.LENGTH_SHORT).show();
            }

            //✻ Get Comments

            comments_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the input scrolls to the newest comment; with 5 comments, for
                    // example, it scrolls to index 4.
                    recyclerView.scrollToPosition(mainJSONArray.length()-1);

                }
            });

            //✻ Paste Comment To Server

            post_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Input is trimmed, so whitespace-only text counts as empty and triggers the
                    // empty-comment toast.
                    comment = comments_et.getText().toString().trim();
                    // Timestamp from Utils.convertUtc for the local entry only; the server request
                    // does not carry it.
                    String postTime = Utils.convertUtc();

                    if (comment.length()!=0){

                        if (NoInternet.onReceive()){
                            // The local entry is built from the cached name and picture, the
                            // timestamp and the text, so it can be shown before the server
                            // replies.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name",""+ profName);
                                jsonObject.put("commentedAt",""+ postTime);
                                jsonObject.put("userImage",""+ profUrl);
                                jsonObject.put("comments",""+ comment);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Appended and shown before the request is sent; nothing here removes
                            // the entry if the server does not reply with success.
                            mainJSONArray.put(jsonObject);
                            if (commentActRecycler != null) commentActRecycler.notifyItemInserted(mainJSONArray.length() - 1);
                            // The count is taken after the append: with 3 loaded comments, posting
                            // one more sends commentCount 4 for this post's position.
                            EventBus.getDefault().post(new CommentEvent(true,position,mainJSONArray.length()));

                            // The server payload carries only the token, the comment text and the
                            // post id, under the key Postsid.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("accessToken",""+ accessToken);
                                object.put("comments",""+ comment);
                                object.put("Postsid",""+ postId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String url= ApiCall.addComment;

                            VolleyRequest.volleyStringPost(CommentsActivity.this, url, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // Copies the server-assigned id and postId into the local
                                    // entry captured from the click, then redraws the whole list.
                                    JSONObject added = response.optJSONObject("comment");
                                    try {
                                        jsonObject.put("id", added.optString("id"));
                                        jsonObject.put("postId", added.optString("postId"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (commentActRecycler != null) commentActRecycler.notifyDataSetChanged();
                                }
                            },object);

                            // The input is cleared and the list scrolled to the new last row right
                            // after sending, without waiting for the reply.
                            comments_et.setText("");
                            recyclerView.scrollToPosition(mainJSONArray.length()-1);
                            // Adjust-resize mode keeps the list and input above the on-screen
                            // keyboard.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                        }
                        else {
                            Toast.makeText(CommentsActivity.this, R.string.no_internet,
                                    Toast.LENGTH_SHORT).show();                        }
                    }
                    else{
                        Toast.makeText(CommentsActivity.this, R.string.empty_comment,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //✻ Paste Comment To Server

        }

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden on back, stop and destroy, so it does not stay open after this
        // screen goes away.
        Utils.hideKeyboard(CommentsActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(CommentsActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(CommentsActivity.this);
        super.onDestroy();
    }
}
