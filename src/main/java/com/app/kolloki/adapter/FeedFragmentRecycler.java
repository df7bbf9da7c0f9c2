/*
 * Shows feed posts from a JSON array. Each row has the poster's name, up to two category names,
 * the post image, the profile photo, like and comment counts, a like icon showing whether the user
 * liked the post, and a dollar badge driven by is_buy. Tapping the post image opens
 * SinglePhotoActivity with the post id, the row's current adapter position and pinType 2. Each
 * visibility or icon choice is set both ways, so a recycled holder does not keep state from an
 * earlier post.
 */
package com.app.kolloki.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFragmentRecycler extends RecyclerView.Adapter<FeedFragmentRecycler.MyFeedViewHolder> {

    private JSONArray jsonArray;
    private final Context context;

    public FeedFragmentRecycler(Context context, JSONArray jsonArray) {

        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public MyFeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_feed_fragment, parent, false);
        return new MyFeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyFeedViewHolder holder, int position) {

        JSONObject jsonObject = jsonArray.optJSONObject(holder.getAdapterPosition());
        holder.user_name.setText(jsonObject.optString("name"));

        // From here, jsonArray names this post's category list and shadows the adapter's field;
        // getItemCount still reads the field.
        JSONArray jsonArray = jsonObject.optJSONArray("category");

        // At most two category names are shown. Categories A, B and C display as "A, B"; a single
        // category A displays as "A"; an empty list hides the whole category row.
        if(jsonArray.length() != 0) {
            holder.category_ln.setVisibility(View.VISIBLE);
            if (jsonArray.length() > 1) {
                holder.category.setText(jsonArray.optJSONObject(0).optString("categoryName") +
                        ", " + jsonArray.optJSONObject(1).optString("categoryName"));
            } else if (jsonArray.length() == 1) {
                holder.category.setText(jsonArray.optJSONObject(0).optString("categoryName"));
            }
        } else {
            holder.category_ln.setVisibility(View.GONE);
        }

        // fitCenter scales the post image to fit inside the view, and error_image replaces it if
        // the load fails.
        RequestOptions options =
                new RequestOptions()
                        .fitCenter()
                        .error(R.drawable.error_image);

        // optString gives the text "null" for a JSON null. Clearing the Glide request first stops
        // a pending load from an earlier post overwriting the fallback.
        if (jsonObject.optString("linkImage").equalsIgnoreCase("null")) {
            Glide.with(context.getApplicationContext()).clear(holder.feed_iv);
            holder.feed_iv.setImageResource(R.drawable.error_image);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(jsonObject.optString("linkImage"))
                    .listener(new RequestListener<Drawable>() {
                        // The failure callback also sets error_image directly, and returning false
                        // still lets Glide apply the options' error drawable.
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
                    .apply(options)
                    .into(holder.feed_iv);
        }

        RequestOptions options1 =
                new RequestOptions()
                        .fitCenter()
                        .error(R.drawable.no_profile)
                        .placeholder(R.drawable.no_profile);

        // The profile photo uses the same "null" handling as the post image, with no_profile as
        // placeholder, error image and fallback.
        String userImage = jsonObject.optString("userImage");

        if (userImage.equalsIgnoreCase("null")) {
            Glide.with(context.getApplicationContext()).clear(holder.profIv);
            holder.profIv.setImageResource(R.drawable.no_profile);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(userImage)
                    .apply(options1)
                    .into(holder.profIv);
        }

        // The counts arrive as strings and are parsed. A value that is not a plain integer, such
        // as "" or "12.0", makes Integer.parseInt throw NumberFormatException and the bind stops.
        int likes = Integer.parseInt(jsonObject.optString("total_likes"));
        int comments = Integer.parseInt(jsonObject.optString("total_comments"));

        holder.likes_tv.setText(String.valueOf(likes));
        holder.comments_tv.setText(String.valueOf(comments));

        String isBuy = jsonObject.optString("is_buy");

        String user_liked = jsonObject.optString("user_liked");
        // Boolean.parseBoolean is true only for "true" in any letter case, so "1" or a missing
        // field shows the unliked like_2 icon.
        boolean isUserLiked = Boolean.parseBoolean(user_liked);

        final String postId = jsonObject.optString("id");

        if (isUserLiked) {
            holder.likes_iv.setImageResource(R.drawable.like);
        } else {
            holder.likes_iv.setImageResource(R.drawable.like_2);
        }

        // The dollar badge is hidden only when is_buy is exactly "0"; any other text, including an
        // empty one, shows it.
        if (isBuy.equals(String.valueOf(0))) {
            holder.dollar_rl.setVisibility(View.GONE);
        } else {
            holder.dollar_rl.setVisibility(View.VISIBLE);
        }

        // getAdapterPosition is read when the image is tapped, not when the row is bound, so the
        // position extra follows later moves of the row, while postId stays fixed from the bind.
        holder.feed_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SinglePhotoActivity.class);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("postId", postId);
                intent.putExtra("pinType", 2);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Each row's views are looked up once per holder and reused on every bind.
     */
    class MyFeedViewHolder extends RecyclerView.ViewHolder {

        private ImageView feed_iv;
        private LinearLayout category_ln;
        private ImageView likes_iv;
        private CircleImageView profIv;
        private TextView likes_tv, comments_tv, user_name, category, category2;
        private RelativeLayout dollar_rl;

        private MyFeedViewHolder(View itemView) {
            super(itemView);

            feed_iv = (ImageView) itemView.findViewById(R.id.rc_feed_iv);
            category_ln = (LinearLayout) itemView.findViewById(R.id.rc_feed_category_ln);
            likes_iv = (ImageView) itemView.findViewById(R.id.rc_feed_likes_iv);
            profIv = (CircleImageView) itemView.findViewById(R.id.rc_profile_iv);
            likes_tv = (TextView) itemView.findViewById(R.id.rc_feed_likes_tv);
            comments_tv = (TextView) itemView.findViewById(R.id.rc_feed_comments_tv);
            dollar_rl = (RelativeLayout) itemView.findViewById(R.id.rc_feed_dollar_rl);
            user_name = (TextView) itemView.findViewById(R.id.rc_feed_username);
            category = (TextView) itemView.findViewById(R.id.rc_feed_category);
            category2 = (TextView) itemView.findViewById(R.id.rc_feed_category_tv);
        }
    }
}
