/*
 * Binds a user's posts from a JSON array to rows that show the post image, the like and comment
 * counts and a liked icon, and opens SinglePhotoActivity for a tapped image. The myProfile flag
 * given at construction stays fixed for the adapter's life. Every click forwards it, along with
 * the post id, the row position and pinType 3.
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
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActRecycler extends RecyclerView.Adapter<ProfileActRecycler.MyProfileViewHolder>{
    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Set once in the constructor and copied into each click intent as the myProfile extra.
     */
    private boolean myProfile;

    public ProfileActRecycler(Context context, JSONArray jsonArray,boolean myProfile) {
        mContext = context;
        mJsonArray  = jsonArray;
        this.myProfile = myProfile;
    }

    @NonNull
    @Override
    public MyProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_profile_activity,parent,false);
        return new MyProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyProfileViewHolder holder, int position) {
        // The holder's adapter position picks the element, which must supply id, linkImage,
        // total_likes, total_comments and user_liked.
        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());
        final String postId = jsonObject.optString("id");
        RequestOptions requestOptions = new RequestOptions().fitCenter().error(R.drawable.error_image);
        // optString turns a JSON null into the text "null", so that case shows the error image
        // without starting a request.
        if (jsonObject.optString("linkImage").equalsIgnoreCase("null")){
            holder.feed_iv.setImageResource(R.drawable.error_image);
        }else {
            Glide.with(mContext.getApplicationContext())
                    .load(jsonObject.optString("linkImage"))
                    .listener(new RequestListener<Drawable>() {
                        // Puts the error image on the view directly; returning false means Glide
                        // also carries on and shows the error drawable from requestOptions.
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
        // parseInt throws NumberFormatException if a count is not plain integer text; for "12" the
        // label shows 12.
        int likes = Integer.parseInt(jsonObject.optString("total_likes"));
        int comments = Integer.parseInt(jsonObject.optString("total_comments"));
        holder.likes.setText(String.valueOf(likes));
        holder.comments.setText(String.valueOf(comments));

        // Boolean.parseBoolean is true only for "true" in any case, so other values show the
        // unliked icon. Setting an icon in both branches keeps a recycled row from showing a stale
        // one.
        boolean isUserLiked = Boolean.parseBoolean(jsonObject.optString("user_liked"));
        if (isUserLiked){
            holder.likes_iv.setImageResource(R.drawable.like);
        }else {
            holder.likes_iv.setImageResource(R.drawable.like_2);
        }
        holder.feed_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SinglePhotoActivity.class);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("postId", postId);
                intent.putExtra("pinType",3);
                // The extra is always written, true or false, so the receiving screen gets an
                // explicit value and never an absent key.
                if (myProfile) {
                    intent.putExtra("myProfile",true);
                }else {
                    intent.putExtra("myProfile",false);
                }
                mContext.startActivity(intent);
            }
        });
        
    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class MyProfileViewHolder extends RecyclerView.ViewHolder {
        private ImageView feed_iv,likes_iv;
        private TextView likes,comments;
        private MyProfileViewHolder(View itemView) {
            super(itemView);
            likes = (TextView) itemView.findViewById(R.id.rc_profile_like);
            comments = (TextView) itemView.findViewById(R.id.rc_profile_comments);
            likes_iv = (ImageView) itemView.findViewById(R.id.rc_profile_like_iv);
            feed_iv = (ImageView) itemView.findViewById(R.id.rc_profile_feed_iv);
        }
    }
}
