/*
 * Lists contest submissions from a JSON array; each row shows the entrant's name in capitals, the
 * submitted image and a round profile photo. When the adapter is built with winnerStatus true,
 * every row also shows a button that opens a confirmation dialog. Confirming posts the access
 * token, the entrant's user id and the contest id to the selectWinner endpoint through
 * VolleyRequest. On success it shows a toast and finishes the hosting SubmissionActivity. With
 * winnerStatus false the button is hidden and no dialog can open.
 */
package com.app.kolloki.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.SubmissionActivity;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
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

public class SubmissionActRecycler extends RecyclerView.Adapter<SubmissionActRecycler.SubmissionViewHolder>{
    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Fixed at construction; on every bind it decides whether the winner button is shown and
     * wired.
     */
    private boolean winnerStatus;

    /**
     * winnerStatus is unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public SubmissionActRecycler(Context context, JSONArray jsonArray, Boolean winnerStatus){
        mContext = context;
        mJsonArray = jsonArray;
        this.winnerStatus =winnerStatus;

    }
    @NonNull
    @Override
    public SubmissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_submission_act,parent,false);
        return new SubmissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SubmissionViewHolder holder, int position) {
        // The values the dialog uses later are captured here as finals, so each row's handlers
        // send the ids and name of the element bound at this moment.
        final JSONObject jsonObject =  mJsonArray.optJSONObject(holder.getAdapterPosition());
        final String id = jsonObject.optString("userId");
        final String contestId = jsonObject.optString("contestId");
        // Upper-cased once and reused both for the row label and for the highlighted name in the
        // dialog text.
        final String user_name = jsonObject.optString("name").toUpperCase();
        String user_image = jsonObject.optString("userImage");
        String feed_image = jsonObject.optString("postImage");

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.error_image).error(R.drawable.error_image);
        RequestOptions requestOptions1 = new RequestOptions().placeholder(R.drawable.no_profile).error(R.drawable.no_profile);

        holder.user_name_tv.setText(user_name);

        // Clearing first cancels any Glide request still pending from the element this recycled
        // holder showed before; that request could otherwise finish later and overwrite the error
        // image set next.
        if (feed_image.equalsIgnoreCase("null")) {
            Glide.with(mContext.getApplicationContext()).clear(holder.feed_iv);
            holder.feed_iv.setImageResource(R.drawable.error_image);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(feed_image)
                    .listener(new RequestListener<Drawable>() {
                        // Sets the error image by hand; returning false lets Glide go on to apply
                        // the error drawable from requestOptions as well.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.feed_iv.setImageResource(R.drawable.error_image);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(requestOptions)
                    .into(holder.feed_iv);
        }

        // Uses the same clear-then-set order as the post image, with the default avatar; real URLs
        // use no_profile as both placeholder and error image.
        if (user_image.equalsIgnoreCase("null")) {
            Glide.with(mContext.getApplicationContext()).clear(holder.prof_photo);
            holder.prof_photo.setImageResource(R.drawable.no_profile);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(user_image)
                    .apply(requestOptions1)
                    .into(holder.prof_photo);
        }

        // winnerStatus is the same for every row, so either all rows show the button or none do;
        // setting visibility in both branches still covers recycled holders.
        if (winnerStatus){
            holder.select_winner.setVisibility(View.VISIBLE);
            holder.select_winner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh dialog is built on each tap. Its layout must contain
                    // custom_alert_tv, custom_alert_yes and custom_alert_no, or the lookups below
                    // return null and the calls on them throw NullPointerException.
                    final CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setContentView(R.layout.custom_alert);
                    Window window = dialog.getWindow();
                    // The window is styled only when present. A transparent background lets the
                    // layout's own shape show, and MATCH_PARENT width with WRAP_CONTENT height and
                    // CENTER gravity gives a full-width dialog centred on screen.
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                    }

                    TextView custom_tv = dialog.findViewById(R.id.custom_alert_tv);
                    // The span runs from 0 to the name's length, so the whole name takes the
                    // button colour.
                    SpannableString sp1 = new SpannableString(user_name);
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.button));
                    sp1.setSpan(span,0,sp1.length(),0);


                    // The message reads first prompt, space, coloured name, space, second prompt,
                    // so the name sits inside the sentence; for an entrant named "ab" the middle
                    // reads " AB ".
                    custom_tv.setText(new SpannableStringBuilder()
                        .append(mContext.getString(R.string.custom_alert))
                        .append(" ")
                        .append(sp1)
                        .append(" ")
                        .append(mContext.getString(R.string.custom_alert2)));

                    Button yes_btn = dialog.findViewById(R.id.custom_alert_yes);
                    Button no_btn = dialog.findViewById(R.id.custom_alert_no);
                    yes_btn.setText(mContext.getString(R.string.yes));
                    no_btn.setText(mContext.getString(R.string.no));
                    no_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                        }
                    });

                    yes_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // NoInternet.onReceive() gates the request; when it returns false,
                            // only a toast is shown and the dialog stays open.
                            if (NoInternet.onReceive()) {
                                    // Shadows the row's jsonObject and serves as the request body;
                                    // with a non-null key and String values, put does not throw,
                                    // so the catch is not expected to run.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("accessToken",""+ SharedHelper.getKey(mContext,"accessToken"));
                                        jsonObject.put("winnerId",""+id);
                                        jsonObject.put("contestId",""+contestId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only a success callback is supplied. On success the context
                                    // is cast to SubmissionActivity and finished, so this adapter
                                    // must be built with that activity as its context, or the cast
                                    // throws ClassCastException.
                                    VolleyRequest.volleyStringPost(mContext, ApiCall.selectWinner, new VolleyCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            Toast.makeText(mContext, R.string.winner_selected, Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            ((SubmissionActivity)mContext).finish();

                                        }
                                    }, jsonObject);
                                }
                            else {
                                Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }else {
            // GONE rather than INVISIBLE, so the button takes no space when winners cannot be
            // chosen.
            holder.select_winner.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class SubmissionViewHolder extends RecyclerView.ViewHolder{
        private TextView user_name_tv;
        private Button select_winner;
        private ImageView feed_iv;
        private CircleImageView prof_photo;
        private SubmissionViewHolder(View itemView) {
            super(itemView);
            prof_photo = (CircleImageView)itemView.findViewById(R.id.rc_sub_prof);
            user_name_tv = (TextView)itemView.findViewById(R.id.rc_sub_user_name);
            feed_iv = (ImageView) itemView.findViewById(R.id.rc_sub_iv);
            select_winner = (Button)itemView.findViewById(R.id.rc_sub_btn);
        }
    }
}
