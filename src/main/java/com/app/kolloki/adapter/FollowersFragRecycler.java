/*
 * Lists users from a JSONArray, one row per object, each with a round avatar and a name.
 * RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it. Binding
 * reads the object at the holder's current adapter position, loads "userImage" through Glide or
 * shows the no_profile drawable, and sets "name". Tapping a row opens ProfileActivity for that
 * object's "id" and records the tapped position under "followPosition" through SharedHelper.
 * getItemCount is the array's length, so an empty array shows no rows.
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

public class FollowersFragRecycler  extends RecyclerView.Adapter<FollowersFragRecycler.MyFollowersViewHolder>{

    private JSONArray mJsonArray;
    /**
     * Written on each row tap to the tapped user's id; one field is shared by all rows, so it only
     * holds the value from the last tap.
     */
    private String id;
    private Context mContext;

    //Constructor
    public FollowersFragRecycler(Context context, JSONArray jsonArray){
        mJsonArray = jsonArray;
        mContext = context;

    }

    @NonNull
    @Override
    public MyFollowersViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_followers_frag,parent,false);

        return new MyFollowersViewHolder(view);
    }

    @Override
    public void onBindViewHolder( @NonNull MyFollowersViewHolder holder, int position) {

        // Reads by getAdapterPosition rather than position; optJSONObject returns null instead of
        // throwing when that index holds no object.
        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());

        // Both the placeholder while loading and the error image on a failed load are the default
        // avatar, so a row never shows a blank circle.
        final RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .error(R.drawable.no_profile)
                .placeholder(R.drawable.no_profile);

        // optString renders a JSON null as the text "null", so users without a picture get the
        // default avatar directly instead of a Glide request for the URL "null".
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
                id = jsonObject.optString("id");
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("userProfile", true);
                intent.putExtra("userId", ""+id);
                // Taken at click time, so it is the row's position when tapped, which can differ
                // from the position it was bound at.
                SharedHelper.putInt(mContext, "followPosition", holder.getAdapterPosition());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class MyFollowersViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView prof_iv;
        private TextView prof_tv;


        private MyFollowersViewHolder(View itemView) {
            super(itemView);

            prof_iv = (CircleImageView) itemView.findViewById(R.id.rc_followers_iv);
            prof_tv = (TextView) itemView.findViewById(R.id.rc_followers_tv);

        }
    }
}
