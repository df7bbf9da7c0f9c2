/*
 * Shows a three-image intro slider with a page indicator before uploading: skip goes to the main
 * feed and clears the task, while start opens UploadActivity with a position extra of 1.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.adapter.ImageSliderAdapter;
import com.app.kolloki.helper.Utils;
import com.rd.PageIndicatorView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreUploadActivity extends AppCompatActivity {

    /**
     * Drawables shown in order, one per slider page.
     */
    private final int[] slideImages = {R.drawable.stock4, R.drawable.stock5, R.drawable.stock6};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies Calligraphy's font handling to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_upload);

        Button start = (Button) findViewById(R.id.preUpload_btn);
        TextView skip_tv = (TextView) findViewById(R.id.preUpload_skip_tv);
        ViewPager viewPager = (ViewPager) findViewById(R.id.preUpload_vp);
        PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.preUpload_pg);

        ImageSliderAdapter imageSlider = new ImageSliderAdapter(this, slideImages);
        viewPager.setAdapter(imageSlider);
        // Binds the indicator to the pager so its dots follow the current page.
        pageIndicatorView.setViewPager(viewPager);

        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreUploadActivity.this, MainFeedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags overwrites the CLEAR_TOP just added; NEW_TASK with CLEAR_TASK leaves
                // the feed alone in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreUploadActivity.this, UploadActivity.class);
                intent.putExtra("position", 1);
                // No clearing flags here, so back from UploadActivity returns to this screen.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from UploadActivity, so no keyboard remains
        // open over the slider.
        Utils.hideKeyboard(PreUploadActivity.this);
        super.onResume();
    }
}
