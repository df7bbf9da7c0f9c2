/*
 * Lists comments from a JSON array. Each row shows one styled line made of the bold author name
 * and the comment text, a formatted time, and a round profile photo loaded with Glide. A long
 * press opens a yes/no dialog. Confirming sends a delete request with the stored access token, the
 * comment id and its postId. On success it shows a toast and finishes the hosting screen, so the
 * context passed to the constructor must be a CommentsActivity.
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
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.activities.CommentsActivity;
import com.app.kolloki.helper.CustomDialog;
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

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CommentActRecycler extends RecyclerView.Adapter<CommentActRecycler.MyCommentsViewHolder> {

    private Context mContext;
    private JSONArray mJsonArray;
    private boolean animationsLocked = false;
    private int lastAnimatedPosition = -1;
    private boolean delayEnterAnimation = true;

    public CommentActRecycler(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @NonNull
    @Override
    public MyCommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_comments_act, parent, false);
        return new MyCommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCommentsViewHolder holder, int position) {

        // id and postId are final so that the long-press handler below deletes the comment this
        // row showed when it was bound.
        JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        final String id = jsonObject.optString("id");
        final String postId = jsonObject.optString("postId");
        String comments = jsonObject.optString("comments");
        String name = jsonObject.optString("name");
        String userImage = jsonObject.optString("userImage");

        // A new dialog is built on every long press, so its buttons always act on the id and
        // postId captured for this bind.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final CustomDialog dialog = new CustomDialog(mContext);
                dialog.setContentView(R.layout.custom_alert);

                // With a transparent window background, only the custom_alert layout's own drawing
                // shows. The dialog is stretched to full width, sized to its content in height and
                // centered.
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                }

                TextView custom_tv = dialog.findViewById(R.id.custom_alert_tv);
                Button yes_btn = dialog.findViewById(R.id.custom_alert_yes);
                Button no_btn = dialog.findViewById(R.id.custom_alert_no);

                custom_tv.setText(mContext.getString(R.string.sure_want_to_delete));
                yes_btn.setText(mContext.getString(R.string.yes));
                no_btn.setText(mContext.getString(R.string.no));

                yes_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When NoInternet.onReceive() returns false, nothing is sent; the user
                        // only gets the no_internet toast and the dialog stays open.
                        if (NoInternet.onReceive()) {
                            // This is a fresh request body that shadows the row's jsonObject. If a
                            // put throws, the stack trace is printed and the request still goes
                            // out with whatever fields were already added.
                            JSONObject jsonObject = new JSONObject();
                            try {

                                jsonObject.put("accessToken", SharedHelper.getKey(mContext, "accessToken") + "");
                                jsonObject.put("commentId", id + "");
                                jsonObject.put("postId", postId + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            VolleyRequest.volleyStringPost(mContext, ApiCall.deleteComments, new VolleyCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // On success the whole comments screen is closed rather than
                                    // removing just this row from the adapter; the cast below
                                    // depends on the context being a CommentsActivity.
                                    Toast.makeText(mContext, R.string.comment_deleted, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    ((CommentsActivity) mContext).finish();
                                }
                            }, jsonObject);
                        } else {
                            Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                no_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                // Returning false reports the long press as not consumed to the view system.
                return false;
            }
        });

        // If commentedAt cannot be parsed, postTime stays null and the time view shows empty text.
        String postTime = null;
        try {
            postTime = Utils.getDateFormatted(jsonObject.optString("commentedAt"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: name "Ann" and comments "Nice" give "Ann Nice". Characters 0 to 3 carry the
        // bold font at 1.1x size, characters 4 to 8 carry the regular font at 0.9x in the
        // normal_text colour, and the single space between them has no span.
        SpannableString sName = new SpannableString(name);
        SpannableString sMessage = new SpannableString(comments);

        CalligraphyTypefaceSpan ct = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/ProximaNova.otf"));
        CalligraphyTypefaceSpan ct2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/ProximaNovaBold.otf"));

        // Each span covers its whole string, so an empty name or comment gets a zero-length span
        // and adds nothing visible.
        sName.setSpan(ct2, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sMessage.setSpan(ct, 0, comments.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sName.setSpan(new RelativeSizeSpan(1.1f), 0, name.length(), 0);

        sMessage.setSpan(new RelativeSizeSpan(0.9f), 0, comments.length(), 0);

        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.normal_text));
        sMessage.setSpan(fcs, 0, comments.length(), 0);

        SpannableStringBuilder sp=new SpannableStringBuilder();
        sp.append(sName)
                .append(" ")
                .append(sMessage);

        holder.comments_tv.setText(sp);
        holder.comment_time_tv.setText(postTime);

        // The profile photo shows no_profile while loading and when the load fails.
        RequestOptions options1 =
                new RequestOptions()
                        .error(R.drawable.no_profile)
                        .placeholder(R.drawable.no_profile);

        // optString turns a JSON null into the text "null", which takes this branch. The view's
        // Glide request is cleared first, so a load started when this recycled holder showed
        // another row cannot replace the placeholder later.
        if (userImage.equalsIgnoreCase("null")) {
            Glide.with(mContext.getApplicationContext()).clear(holder.prof_photo);
            holder.prof_photo.setImageResource(R.drawable.no_profile);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(userImage)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still applies the error drawable
                        // or the loaded image itself; this listener changes nothing.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(options1)
                    .into(holder.prof_photo);
        }
    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    /**
     * Holds the three views each row binds: the combined name-and-comment text, the time, and the
     * round profile photo.
     */
    class MyCommentsViewHolder extends RecyclerView.ViewHolder {

        private TextView comments_tv, comment_time_tv;
        private CircleImageView prof_photo;

        private MyCommentsViewHolder(View itemView) {
            super(itemView);

            comments_tv = (TextView) itemView.findViewById(R.id.rc_act_comments);
            comment_time_tv = (TextView) itemView.findViewById(R.id.rc_act_comment_time);
            prof_photo = (CircleImageView) itemView.findViewById(R.id.rc_comments_prof);
        }
    }
}
