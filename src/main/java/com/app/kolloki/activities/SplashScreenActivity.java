/*
 * Picks the first real screen at launch and then finishes itself. If the launch intent carries an
 * id and a like, comment or follow type, it opens the matching photo or profile. Otherwise a
 * stored "splash" value chooses the main feed, the welcome screen or, for any other value, the
 * start screen.
 */
package com.app.kolloki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.kolloki.R;
import com.app.kolloki.helper.SharedHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // With no extras, an empty Bundle is used, so the lookups below return null and the
        // stored-state branch runs.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras != null) {
            String postId = extras.getString("your_custom_data_key");
            String type = extras.getString("type");
            // matches() must cover the whole string and (?i) ignores case, so "Like" passes but
            // "likes" does not.
            if (postId != null && type != null && type.matches("(?i)like|comment|follow")) {
                Intent intent = null;

                // Like and comment notifications open the same photo screen with the id as postId
                // and pinType 3.
                if (type.equalsIgnoreCase("like")) {
                    intent = new Intent(this, SinglePhotoActivity.class);
                    intent.putExtra("postId", "" + postId);
                    intent.putExtra("pinType", 3);
                } else if (type.equalsIgnoreCase("comment")) {
                    intent = new Intent(this, SinglePhotoActivity.class);
                    intent.putExtra("postId", "" + postId);
                    intent.putExtra("pinType", 3);
                } else if (type.equalsIgnoreCase("follow")) {
                    // For a follow, the same id is passed as the user id of the profile to show.
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userProfile", true);
                    intent.putExtra("userId", "" + postId);
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                // The notification branch never reads stored state; this lookup happens only for
                // ordinary launches.
                String splashKey = SharedHelper.getKey(SplashScreenActivity.this, "splash");
                if (splashKey.equalsIgnoreCase("loggedIn")) {
                    Intent logged_in = new Intent(SplashScreenActivity.this, MainFeedActivity.class);
                    startActivity(logged_in);
                    finish();
                } else if (splashKey.equalsIgnoreCase("loggedOut")) {
                    Intent welcome_intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(welcome_intent);
                    finish();
                } else {
                    Intent start_intent = new Intent(SplashScreenActivity.this, StartActivity.class);
                    // Any value other than loggedIn or loggedOut is treated as a first run, which
                    // seeds "login" as "first" and "facebook" as the text "null".
                    SharedHelper.putKey(this, "login", "first");
                    SharedHelper.putKey(this, "facebook", "null");
                    startActivity(start_intent);
                    finish();
                }
            }
        }
    }

}
