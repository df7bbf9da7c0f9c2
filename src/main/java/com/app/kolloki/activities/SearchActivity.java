/*
 * Shows a search screen with a query field and a progress spinner above a tabbed ViewPager filled
 * by SearchPagerAdapter. A pair of listeners keeps the tabs and pages in step. The field and
 * spinner are public, so code holding this activity can reach them. Leaving through the back view
 * or the back button hides the keyboard first.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.kolloki.R;
import com.app.kolloki.adapter.SearchPagerAdapter;
import com.app.kolloki.helper.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity {
    public EditText search_et;
    public ProgressBar search_progress;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RelativeLayout back_rl = (RelativeLayout) findViewById(R.id.act_search_back);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.act_search_tb);
        ViewPager viewPager = (ViewPager) findViewById(R.id.act_search_vp);
        this.search_et = (EditText) findViewById(R.id.act_search_et);
        this.search_progress = (ProgressBar) findViewById(R.id.search_progress);
        // The spinner's indeterminate drawable is tinted with the button colour in MULTIPLY mode,
        // which multiplies the drawable's own colours by that colour.
        this.search_progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.button), PorterDuff.Mode.MULTIPLY);
        SearchPagerAdapter viewPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // Listeners are needed in both directions: tapping a tab moves the pager, and swiping the
        // pager moves the selected tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        Utils.customTabText(tabLayout, this);
        back_rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before finishing, matching what onBackPressed does for
                // the system back button.
                Utils.hideKeyboard(SearchActivity.this);
                SearchActivity.this.finish();
            }
        });
    }

    public void onBackPressed() {
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    protected void onStop() {
        Utils.hideKeyboard(this);
        super.onStop();
    }

    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }
}
