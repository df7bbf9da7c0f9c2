/*
 * Lists ended contests from a JSON array. Each row shows a title, a description and a contest
 * image loaded with Glide, plus a winner button that opens WinnerActivity for that row's
 * contestId. The image view switches between CENTER scaling for the error_image fallback and
 * CENTER_CROP for a real image. Every bind sets the scale type again, so recycled rows never keep
 * the wrong one.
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
import com.app.kolloki.activities.WinnerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndedFragmentRecycler extends RecyclerView.Adapter<EndedFragmentRecycler.EndedFragmentViewHolder> {

    private Context mContext;
    private JSONArray mJsonArray;

    public EndedFragmentRecycler(Context context, JSONArray jsonArray) {

        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @NonNull
    @Override
    public EndedFragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_ended_fragment, parent, false);
        return new EndedFragmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final EndedFragmentViewHolder holder, int position) {

        // contestId is final so the winner button's listener, created on this bind, opens the
        // contest this row currently shows.
        JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        final String contestId = jsonObject.optString("contestId");
        String contestTitle = jsonObject.optString("contestTitle");
        String description = jsonObject.optString("description");
        String contestImage = jsonObject.optString("contestImage");

        holder.title.setText(contestTitle);
        holder.description.setText(description);

        RequestOptions options =
                new RequestOptions()
                        .error(R.drawable.error_image);

        // A JSON null reaches here as the text "null". The pending Glide request on this view is
        // cleared first, so a late result from an earlier bind cannot cover the fallback image.
        if(contestImage.equalsIgnoreCase("null")){
            Glide.with(mContext.getApplicationContext()).clear(holder.feed_iv);
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.feed_iv.setImageResource(R.drawable.error_image);
        } else {
            // CENTER_CROP is set here because a recycled holder may still carry CENTER from an
            // earlier fallback or failed load.
            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext.getApplicationContext())
                    .load(contestImage)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the scale type goes back to CENTER so the error drawable
                            // is not cropped. Returning false still lets Glide put the options'
                            // error drawable into the view.
                            holder.feed_iv.setScaleType(ImageView.ScaleType.CENTER);
                            holder.feed_iv.setImageResource(R.drawable.error_image);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.feed_iv);
        }

        // The button label is set from the winner string on every bind.
        holder.winner.setText(mContext.getString(R.string.winner));

        holder.winner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, WinnerActivity.class);
                intent.putExtra("contestId", contestId);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {

        return mJsonArray.length();
    }

    class EndedFragmentViewHolder extends RecyclerView.ViewHolder {

        private TextView title, description;
        private ImageView feed_iv;
        /**
         * The constructor makes this button visible once per holder, and no bind hides it, so
         * every ended contest row shows it.
         */
        private final Button winner;

        private EndedFragmentViewHolder(View itemView) {
            super(itemView);

            winner = (Button) itemView.findViewById(R.id.my_contest_button);
            title = (TextView) itemView.findViewById(R.id.my_contest_title);
            description = (TextView) itemView.findViewById(R.id.my_contest_description);
            feed_iv = (ImageView) itemView.findViewById(R.id.my_contest_image);

            winner.setVisibility(View.VISIBLE);
        }
    }
}
