/*
 * Shows a three-image slider with a page indicator, plus a get-started button that opens a
 * full-screen confirmation dialog. alert() builds the dialog and looks up its accept button once.
 * onCreate must call it before attaching the button's listener, because yesBtn stays null until
 * then. Accepting dismisses the dialog and opens the welcome screen in a fresh task.
 */
package com.app.kolloki.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.kolloki.R;
import com.app.kolloki.adapter.ImageSliderAdapter;
import com.app.kolloki.helper.CustomDialog;
import com.rd.PageIndicatorView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends AppCompatActivity {

    /**
     * These three drawables become the slider pages, in this order.
     */
    private final int[] slideImages = {R.drawable.stock1, R.drawable.stock2, R.drawable.stock3};
    Button yesBtn;
    private CustomDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // This call must come before yesBtn.setOnClickListener below, because it is what assigns
        // yesBtn.
        alert(StartActivity.this);

        ViewPager view_pager = findViewById(R.id.start_vp);
        PageIndicatorView pageIndicatorView = findViewById(R.id.start_pageIndicatorView);

        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(StartActivity.this, slideImages);
        view_pager.setAdapter(imageSliderAdapter);
        // Binding the indicator to the pager after the adapter is set lets it count the three
        // pages and follow swipes.
        pageIndicatorView.setViewPager(view_pager);

        Button get_started_btn = findViewById(R.id.start_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(StartActivity.this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the CLEAR_TOP added just above. NEW_TASK with CLEAR_TASK
                // starts the welcome screen in an emptied task, so back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        get_started_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only shows the dialog built in alert(). Leaving the screen happens
                // from the dialog's accept button.
                dialog.show();
            }
        });
    }

    public void alert(Activity activity) {
        dialog = new CustomDialog(activity);
        // Back presses and outside taps cannot close the dialog, so the accept button is the only
        // way out of it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_stripe);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent, full-size window lets the custom_stripe layout draw its own backdrop
            // across the screen.
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        TextView message_tv = (TextView) dialog.findViewById(R.id.custom_stripe_text);

        // The button is found inside the dialog's content, which requires setContentView to run
        // first.
        yesBtn = dialog.findViewById(R.id.custom_accept);
    }
}
