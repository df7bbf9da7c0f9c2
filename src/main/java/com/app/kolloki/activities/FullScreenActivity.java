/*
 * Screen that shows one image, loaded by Glide from the data URI of the starting intent and scaled
 * to fit the view.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.app.kolloki.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy configuration apply its default font to
        // this screen's inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        ImageView imageView = findViewById(R.id.full_screen_iv);

        Intent intent = getIntent();
        // Without a data URI nothing is loaded and the image view stays empty; a failed load shows
        // the error drawable instead.
        if (intent != null && intent.getData() != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .error(R.drawable.error_image);

            Glide.with(this)
                    .load(intent.getData())
                    .apply(requestOptions)
                    .into(imageView);
        }
    }
}
