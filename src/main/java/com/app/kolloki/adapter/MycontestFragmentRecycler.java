/*
 * Lists contests from a JSONArray, each row with a title, a description and an image; tapping the
 * image opens SubmissionActivity for that contest's "contestId". onBindViewHolder reads the object
 * at the holder's adapter position and fills the row. Because row views are recycled, each bind
 * resets the image view's scale type and either clears the view's Glide request or starts a new
 * one, so a row does not keep the previous contest's picture or cropping. A failed or absent image
 * shows error_image centred rather than cropped.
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
import com.app.kolloki.activities.SubmissionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class MycontestFragmentRecycler extends RecyclerView.Adapter<MycontestFragmentRecycler.MyContestViewHolder>{

    private JSONArray mJsonArray;
    private Context mContext;

    public MycontestFragmentRecycler(Context context, JSONArray jsonArray){
        mContext = context;
        mJsonArray = jsonArray;
    }

    @NonNull
    @Override
    public MyContestViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_mycontest_fragment,parent,false);
        return new MyContestViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyContestViewHolder holder, int position) {

        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        // Final so the click listener below can capture it; each bind installs a fresh listener
        // holding this row's id.
        final String contestId = jsonObject.optString("contestId");
        String contestTitle = jsonObject.optString("contestTitle");
        String description = jsonObject.optString("description");
        String contestImage = jsonObject.optString("contestImage");

        holder.title.setText(contestTitle);
        holder.description.setText(description);

        final RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.error_image);

        // A JSON null image arrives as the text "null". Clearing the Glide request first stops an
        // earlier load started for this recycled view from replacing the error image when it
        // completes.
        if (contestImage.equalsIgnoreCase("null")){
            Glide.with(mContext.getApplicationContext()).clear(holder.feed_iv);
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.feed_iv.setImageResource(R.drawable.error_image);
        }else {
            // Set before loading so a successful image fills the view and is cropped to it; the
            // failure path switches back to CENTER.
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext.getApplicationContext())
                    .load(contestImage)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Centres the error image so it keeps its own size instead of being
                            // cropped like a photo.
                            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
                            holder.feed_iv.setImageResource(R.drawable.error_image);
                            // Returning false leaves Glide to handle the failure itself, which
                            // applies the error drawable from requestOptions to the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // false lets Glide place the loaded drawable into the view as usual.
                            return false;
                        }
                    })
                    .into(holder.feed_iv);
        }

        // Only the image is clickable here, not the whole row.
        holder.feed_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, SubmissionActivity.class);
                intent.putExtra("contestId", contestId);
                mContext.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class MyContestViewHolder extends RecyclerView.ViewHolder{

        private TextView title, description;
        private ImageView feed_iv;

        private MyContestViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.my_contest_title);
            description = (TextView) itemView.findViewById(R.id.my_contest_description);
            feed_iv = (ImageView) itemView.findViewById(R.id.my_contest_image);

        }

    }
}
