/*
 * Shows a list of people from a JSON array, one row per element with a round avatar and a name,
 * and opens ProfileActivity for the tapped person. The caller's array is read in place on every
 * bind and count, so it alone decides the rows. onBindViewHolder loads the avatar through Glide,
 * falls back to a local drawable, and installs the row's click handler.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeopleFragRecycler extends RecyclerView.Adapter<PeopleFragRecycler.PeopleFragHolder> {

    private Context mContext;
    /**
     * Written by a row's click handler just before the intent is built, so it holds the id of the
     * last tapped row; every row shares it.
     */
    private String id;
    private JSONArray mJsonArray;

    public PeopleFragRecycler(Context context, JSONArray jsonArray) {
        mJsonArray = jsonArray;
        mContext = context;

    }

    @NonNull
    @Override
    public PeopleFragHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_people_frag, parent, false);
        return new PeopleFragHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull PeopleFragHolder holder, int position) {
        // Reads the element at the holder's current adapter position, not the position argument;
        // each element is expected to hold userImage, name and id.
        final JSONObject jsonObject = mJsonArray.optJSONObject(holder.getAdapterPosition());
        RequestOptions requestOptions = new RequestOptions().fitCenter().error(R.drawable.no_profile).placeholder(R.drawable.no_profile);
            // optString returns a JSON null as the text "null", so this case skips Glide and shows
            // the default avatar at once; for real URLs the same drawable is the placeholder and
            // the error image.
            if (jsonObject.optString("userImage").equalsIgnoreCase("null")) {
                holder.prof_iv.setImageResource(R.drawable.no_profile);
            } else {
                Glide.with(mContext.getApplicationContext())
                        .load(jsonObject.optString("userImage"))
                        .apply(requestOptions)
                        .into(holder.prof_iv);
            }
        holder.prof_tv.setText(jsonObject.optString("name"));
        // A view keeps one click listener, so this replaces the one set in the holder's
        // constructor; the id comes from this row's object and is sent as the userId extra, with
        // userProfile set to true.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id = jsonObject.optString("id");
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("userProfile",true);
                intent.putExtra("userId",""+id);
                mContext.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.length();
    }

    class PeopleFragHolder extends RecyclerView.ViewHolder {
        private CircleImageView prof_iv;
        private TextView prof_tv;

        private PeopleFragHolder(View itemView) {
            super(itemView);
            prof_iv = (CircleImageView) itemView.findViewById(R.id.rc_people_iv);
            prof_tv = (TextView) itemView.findViewById(R.id.rc_people_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("userProfile",true);
                    intent.putExtra("userId",""+position);

                }
            });
        }
    }
}
