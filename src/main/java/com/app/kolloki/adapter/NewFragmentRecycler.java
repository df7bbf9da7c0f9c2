/*
 * Lists open contests from a JSONArray, each row with a title, a description, an image and a
 * Participate button. Image handling matches MycontestFragmentRecycler: a "null" contestImage
 * clears the view's Glide request and shows error_image centred, otherwise the image loads
 * centre-cropped and falls back to a centred error_image on failure. The button's click stores the
 * row's contestId, title, description and endDateTime through SharedHelper under fixed keys that
 * every tap overwrites, then starts ParticipateActivity with an intent that carries no extras.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.activities.ParticipateActivity;
import com.app.kolloki.helper.SharedHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFragmentRecycler extends RecyclerView.Adapter<NewFragmentRecycler.NewFragmentViewHolder>{

    private JSONArray mJsonArray;
    private Context mContext;

    public NewFragmentRecycler(Context context, JSONArray jsonArray){
        mContext = context;
        mJsonArray = jsonArray;
    }

    @NonNull
    @Override
    public NewFragmentViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_new_fragment,parent,false);
        return new NewFragmentViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull NewFragmentViewHolder holder, int position) {

        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        // All five fields are final so the button's click listener can capture this row's values.
        final String contestId = jsonObject.optString("contestId");
        final String contestTitle = jsonObject.optString("contestTitle");
        final String description = jsonObject.optString("description");
        final String contestImage = jsonObject.optString("contestImage");
        final String endDateTime = jsonObject.optString("endDateTime");

        holder.title.setText(contestTitle);
        holder.description.setText(description);

        final RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.error_image);

        // optString turns a JSON null into the text "null"; clearing first cancels any load still
        // pending for this recycled view so it cannot overwrite the error image.
        if (contestImage.equalsIgnoreCase("null")){
            Glide.with(mContext.getApplicationContext()).clear(holder.feed_iv);
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.feed_iv.setImageResource(R.drawable.error_image);
        }else {
            // CENTER_CROP suits a real photo; it is reset here because a recycled view may still
            // carry CENTER from a previous failure.
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext.getApplicationContext())
                    .load(contestImage)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Centres the error drawable so it is not cropped like a photo.
                            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
                            holder.feed_iv.setImageResource(R.drawable.error_image);
                            // false lets Glide go on to show the error drawable from
                            // requestOptions.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves Glide to set the loaded image on the view.
                            return false;
                        }
                    })
                    .into(holder.feed_iv);
        }

        // The label comes from the string resource and is set again on every bind.
        holder.submit.setText(mContext.getString(R.string.participate));
        holder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ParticipateActivity.class);
                // Fields absent from the object are stored as empty strings, because optString
                // returns "" for a missing key.
                SharedHelper.putKey(mContext, "contestId", contestId);
                SharedHelper.putKey(mContext, "title", contestTitle);
                SharedHelper.putKey(mContext, "description", description);
                SharedHelper.putKey(mContext, "endDateTime", endDateTime);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class NewFragmentViewHolder extends RecyclerView.ViewHolder{

        private TextView title, description;
        private ImageView feed_iv;
        private Button submit;

        private NewFragmentViewHolder(View itemView) {
            super(itemView);

            submit = (Button) itemView.findViewById(R.id.my_contest_button);
            title = (TextView) itemView.findViewById(R.id.my_contest_title);
            description = (TextView) itemView.findViewById(R.id.my_contest_description);
            feed_iv = (ImageView) itemView.findViewById(R.id.my_contest_image);

            // Made visible on every created holder; onBindViewHolder never hides it, so every row
            // shows the button.
            submit.setVisibility(View.VISIBLE);
        }

    }
}
