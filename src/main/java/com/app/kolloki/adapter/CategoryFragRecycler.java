/*
 * Shows a list of categories from a JSON array, one row per element, each showing its
 * categoryName. Tapping a row opens SinglePhotoActivity with that row's id as the postId extra and
 * a pinType of 2.
 */
package com.app.kolloki.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.activities.SinglePhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter keeps a reference to the array it was given, not a copy, so changes to that array
 * appear once the RecyclerView is notified.
 */
public class CategoryFragRecycler extends RecyclerView.Adapter<CategoryFragRecycler.CategoryFragHolder> {

    private JSONArray mJsonArray;
    private Context mContext;

    public CategoryFragRecycler(Context context, JSONArray jsonArray) {
        this.mJsonArray = jsonArray;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CategoryFragHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_category_frag, parent, false);
        return new CategoryFragHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryFragHolder holder, int position) {

        // optString returns an empty string for a missing key, so a row without categoryName shows
        // blank text instead of failing.
        JSONObject jsonObject = mJsonArray.optJSONObject(position);
        final String id = jsonObject.optString("id");
        String categoryName = jsonObject.optString("categoryName");

        holder.prof_tv.setText(categoryName);

        // The id is captured on each bind and a recycled holder gets a new listener, so a tap
        // always uses the id of the row on screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, SinglePhotoActivity.class);
                intent.putExtra("postId", id + "");
                intent.putExtra("pinType", 2);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per array element; an empty array shows no rows.
        return mJsonArray.length();
    }

    class CategoryFragHolder extends RecyclerView.ViewHolder {

        private TextView prof_tv;

        private CategoryFragHolder(View itemView) {
            super(itemView);

            prof_tv = (TextView) itemView.findViewById(R.id.rc_category_tv);

        }
    }
}
