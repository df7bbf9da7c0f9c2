/*
 * Builds the contest screen inside MainFeedActivity: a tabbed ViewPager of child fragments
 * supplied by ContestFragAdapter, plus a toolbar with the title, the user's profile picture and a
 * back button. Tapping the picture opens ProfileActivity, and the back button delegates to the
 * activity before setting MyApp.exit.
 */
package com.app.kolloki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.activities.MainFeedActivity;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.adapter.ContestFragAdapter;
import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContestFragment extends Fragment {

    private MainFeedActivity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contest, container, false);
        // Assumes the host is MainFeedActivity; any other host fails on this cast.
        activity = (MainFeedActivity) view.getContext();

        Utils.hideKeyboard(activity);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.contest_viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.contest_tabLayout);

        TextView tool_title = (TextView) view.findViewById(R.id.toolbar_title);
        View tool_view = view.findViewById(R.id.toolbar_view);
        CircleImageView prof_iv = (CircleImageView) view.findViewById(R.id.toolbar_pic);
        final RelativeLayout prof_rl = (RelativeLayout) view.findViewById(R.id.toolbar_dp_rl);

        // The child fragment manager ties the tab fragments' lifecycle to this fragment rather
        // than to the activity.
        ContestFragAdapter pageAdapter = new ContestFragAdapter(getChildFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // ViewPager raises any limit below 1 to 1, so neighbouring tabs are still created in
        // advance.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setupWithViewPager(viewPager);
        Utils.customTabText(tabLayout, activity);

        String profUrl = SharedHelper.getKey(activity, "myImage");
        prof_iv.setVisibility(View.VISIBLE);
        tool_title.setText(getString(R.string.contest).toUpperCase());
        tool_view.setVisibility(View.GONE);

        // The literal text "null" in the stored image value means no picture; any other value is
        // treated as a URL, with the default avatar shown while loading and on failure.
        if(profUrl.equalsIgnoreCase("null")) {
            prof_iv.setImageResource(R.drawable.no_profile);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.no_profile)
                    .error(R.drawable.no_profile);

            // Loading through the application context keeps the request from being bound to this
            // fragment's lifecycle.
            Glide.with(activity.getApplicationContext())
                    .load(profUrl)
                    .apply(requestOptions)
                    .into(prof_iv);        }

        prof_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                activity.startActivity(intent);
            }});

        RelativeLayout backRl = (RelativeLayout) view.findViewById(R.id.toolbar_back);

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.onBackPressed();

                // Set only after onBackPressed returns, so code run during the back handling still
                // sees the earlier value.
                MyApp.exit=true;

            }
        });

        return view;
    }
}
