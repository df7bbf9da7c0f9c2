/*
 * Lists notifications from a JSONArray, each row with an avatar, the trimmed notification text and
 * a formatted time. Binding parses the "time" field as a long and turns it into display text
 * through Utils.convertUtc and then Utils.getDateFormatted, leaving the time blank if any step
 * throws. A tap reads "notification_type" and chooses the screen: "like" and "comment" open
 * SinglePhotoActivity for the post in "postId", and "follow" opens ProfileActivity for the user in
 * "follower_Id".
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
import com.app.kolloki.activities.SinglePhotoActivity;
import com.app.kolloki.helper.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActRecycler extends RecyclerView.Adapter<NotificationActRecycler.MyNotificationViewHolder>{

    private JSONArray mJsonArray;
    /**
     * id and type are written on each row tap; both fields are shared by all rows and keep only
     * the last tap's values.
     */
    private String id;
    private Context mContext;
    private String type;

    public NotificationActRecycler(Context context, JSONArray jsonArray){
        mJsonArray = jsonArray;
        mContext = context;
    }

    @NonNull
    @Override
    public MyNotificationViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_notification_activity,parent,false);
        return new MyNotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyNotificationViewHolder holder, int position) {
        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());
        holder.prof_tv.setText(jsonObject.optString("notification").trim());
        // Stays null if parsing or formatting fails, and a TextView given null shows empty text.
        String time_age = null;
        try {
            // Long.parseLong throws NumberFormatException when "time" is missing, since optString
            // then gives "", or is not a whole number; the catch below absorbs it. Example: ""
            // throws, time_age stays null and the time field is blank.
            String time = Utils.convertUtc(Long.parseLong(jsonObject.optString("time")));
            time_age = Utils.getDateFormatted(time);
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.time_tv.setText(time_age);

        // The default avatar covers both the wait while loading and a failed download.
        final RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.no_profile)
                .error(R.drawable.no_profile);

        // The literal "null" marks a JSON null picture; those rows get the default avatar without
        // a Glide request.
        if (jsonObject.optString("userImage").equalsIgnoreCase("null")){
            holder.prof_iv.setImageResource(R.drawable.no_profile);
        }else {
            Glide.with(mContext.getApplicationContext())
                    .load(jsonObject.optString("userImage"))
                    .apply(requestOptions)
                    .into(holder.prof_iv);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared case-insensitively below, so "Like" or "LIKE" also match.
                type = jsonObject.optString("notification_type");

                Intent intent = null;
                // Like and comment notifications build the same intent: the post id as a string,
                // "myProfile" true and "pinType" 3.
                if (type.equalsIgnoreCase("like")){
                    intent = new Intent(mContext, SinglePhotoActivity.class);
                    id = jsonObject.optString("postId");
                    intent.putExtra("postId", ""+id);
                    intent.putExtra("myProfile", true);
                    intent.putExtra("pinType", 3);
                }else if (type.equalsIgnoreCase("comment")){
                    intent = new Intent(mContext, SinglePhotoActivity.class);
                    id = jsonObject.optString("postId");
                    intent.putExtra("postId", ""+id);
                    intent.putExtra("myProfile", true);
                    intent.putExtra("pinType", 3);
                }else if (type.equalsIgnoreCase("follow")){
                    intent = new Intent(mContext, ProfileActivity.class);
                    // Follow notifications carry the follower's id under "follower_Id", with that
                    // exact capitalisation, and open that user's profile.
                    id = jsonObject.optString("follower_Id");
                    intent.putExtra("userProfile", true);
                    intent.putExtra("userId", ""+id);
                }
                // unknown notification types have no target screen
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class MyNotificationViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView prof_iv;
        private TextView prof_tv, time_tv;
        private MyNotificationViewHolder(View itemView) {
            super(itemView);

            prof_iv = (CircleImageView) itemView.findViewById(R.id.rc_notify_iv);
            prof_tv = (TextView) itemView.findViewById(R.id.rc_notify_tv);
            time_tv = (TextView) itemView.findViewById(R.id.rc_notify_time_tv);
        }

    }

}
