/*
 * Lists users from a JSONArray with the same row behaviour as FollowersFragRecycler, but inflates
 * recycler_following_frag and its own view ids. onBindViewHolder takes the object at the holder's
 * adapter position, shows "name", and loads "userImage" through Glide with the no_profile drawable
 * as placeholder and error image. A tap on a row starts ProfileActivity with "userProfile" true
 * and "userId" set from the object's "id", after storing the row's position under the
 * "followPosition" key via SharedHelper. The row count is the array's length.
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
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.helper.SharedHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingFragRecycler  extends RecyclerView.Adapter<FollowingFragRecycler.FollowingViewHolder>{

    private JSONArray mJsonArray;
    /**
     * Overwritten by every row tap with that row's "id"; all rows share this one field.
     */
    private String id;
    private Context mContext;

    //Constructor
    public FollowingFragRecycler(Context context, JSONArray jsonArray){
        mJsonArray = jsonArray;
        mContext = context;
    }

    @NonNull
    @Override
    public FollowingViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_following_frag,parent,false);

        return new FollowingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowingViewHolder holder, int position) {

        // optJSONObject yields null rather than throwing when the index holds no JSON object.
        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        final RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .error(R.drawable.no_profile)
                .placeholder(R.drawable.no_profile);

        // A JSON null picture arrives from optString as the text "null"; those rows skip Glide and
        // show the default avatar.
        if (jsonObject.optString("userImage").equalsIgnoreCase("null")){
            holder.prof_iv.setImageResource(R.drawable.no_profile);
        }else {
            Glide.with(mContext.getApplicationContext())
                    .load(jsonObject.optString("userImage"))
                    .apply(requestOptions)
                    .into(holder.prof_iv);
        }

        holder.prof_tv.setText(jsonObject.optString("name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optString gives "" when the object has no "id", so the profile screen then
                // receives an empty user id.
                id = jsonObject.optString("id");
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("userProfile", true);
                intent.putExtra("userId", ""+ id);
                // The position is read when the row is tapped, not when it was bound, so it
                // reflects any shifts in the list since binding.
                SharedHelper.putInt(mContext, "followPosition", holder.getAdapterPosition());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class FollowingViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView prof_iv;
        private TextView prof_tv;

        private FollowingViewHolder(View itemView) {
            super(itemView);

            prof_iv = (CircleImageView) itemView.findViewById(R.id.rc_following_iv);
            prof_tv = (TextView) itemView.findViewById(R.id.rc_following_tv);

        }
    }
}
