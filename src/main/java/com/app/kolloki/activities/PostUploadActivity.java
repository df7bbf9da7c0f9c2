/*
 * Collects the details for a new post about an image whose two URLs arrive as intent extras,
 * checks them, asks three seller yes/no questions in a dialog, and sends everything to the server.
 * onCreate starts the category download into the chip input and builds the dialog in advance
 * without showing it. The post button stores description, category ids, is_buy and price in
 * fields, then opens the dialog only if every check passes. The dialog's submit button reads the
 * three answers and calls newPost, which builds the request from those stored fields. On success
 * the feed screen replaces the whole task.
 */
package com.app.kolloki.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.TagClass;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.pchmn.materialchips.ChipsInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("ALL")
public class PostUploadActivity extends AppCompatActivity {

    /**
     * Category ids taken from the selected chips on each post tap, in chip order; newPost sends
     * them joined into one string.
     */
    private String[] favCategory;
    private String accessToken, description, url, originalUrl;
    private ChipsInput chipsInput;
    private List<TagClass> categoryList;
    private Dialog dialog;
    /**
     * Mirrors the yes/no radio buttons; it decides whether the price is read and checked.
     */
    private boolean buy;
    /**
     * is_buy is sent as 1 or 0; price is only sent meaningfully when buy is true and is otherwise
     * forced to 0.
     */
    private int price = 0, is_buy;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so this activity's inflated views get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_upload);

        Button postBtn = (Button) findViewById(R.id.post_btn);
        final LinearLayout price_rl = (LinearLayout) findViewById(R.id.post_upload_price_rl);
        final RadioGroup rg = (RadioGroup) findViewById(R.id.post_upload_rg);
        final RadioButton yes_rb = (RadioButton) findViewById(R.id.post_upload_rb_yes);
        final RadioButton no_rb = (RadioButton) findViewById(R.id.post_upload_rb_no);
        final EditText price_et = (EditText) findViewById(R.id.post_upload_price);
        final EditText description_et = (EditText) findViewById(R.id.post_upload_description);
        // Read once here and sent with the post request.
        accessToken = SharedHelper.getKey(this, "accessToken");

        chipsInput = (ChipsInput) findViewById(R.id.post_upload_category_chip);
        categoryList = new ArrayList<>();
        // Asynchronous: the chip input gets its category list only when the response arrives, so
        // it may be empty for a moment.
        getCategory();
        // The dialog is built now but shown only by the post button after validation.
        showDialog();

        Intent intent = getIntent();
        if (intent != null) {
            // If an extra is missing the field stays null, and newPost's string concatenation then
            // sends the text "null".
            url = intent.getStringExtra("post_url");
            originalUrl = intent.getStringExtra("original_url");
        }

        yes_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price_rl.setVisibility(View.VISIBLE);
                buy = true;
            }
        });

        // Starts from the layout's checked state; after that only the two click listeners change
        // buy.
        buy = yes_rb.isChecked();
        no_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price_rl.setVisibility(View.GONE);
                buy = false;
            }
        });

        chipsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<TagClass> tagClasses = (List<TagClass>) chipsInput.getSelectedChipList();
                favCategory = getFavCategory(tagClasses);
                description = description_et.getText().toString().trim();

                // Stays empty when buy is false, so the empty-amount check below applies only to
                // buyable posts.
                String price_st = "";
                if (buy) {
                    is_buy = 1;
                    price_st = price_et.getText().toString().trim();
                    // price changes only when text is present; an empty field is reported by the
                    // checks below.
                    if (price_st.length() != 0)
                        price = Integer.parseInt(price_et.getText().toString().trim());
                } else {
                    is_buy = 0;
                    price = 0;
                }

                // Checks run in order and only the first failing one is reported. For example,
                // three chips give category_no, while buy with price 1 gives price_limit; with
                // buy, prices 2 to 10 inclusive pass and the dialog opens.
                if (favCategory == null || favCategory.length <= 0)
                    Toast.makeText(PostUploadActivity.this, R.string.category_select, Toast.LENGTH_SHORT).show();
                else if (favCategory.length > 2)
                    Toast.makeText(PostUploadActivity.this, R.string.category_no, Toast.LENGTH_SHORT).show();
                else if (description.length() == 0)
                    description_et.setError(getString(R.string.enter_description));
                else if (rg.getCheckedRadioButtonId() == -1)
                    Toast.makeText(PostUploadActivity.this, R.string.buy_select, Toast.LENGTH_SHORT).show();
                else if (buy && price_st.length() == 0)
                    Toast.makeText(PostUploadActivity.this, R.string.enter_amnt, Toast.LENGTH_SHORT).show();
                else if (buy && (price < 2 || price > 10))
                    Toast.makeText(PostUploadActivity.this, R.string.price_limit, Toast.LENGTH_SHORT).show();
                else
                    dialog.show();
            }
        });
    }

    /**
     * Builds the seller dialog once with a transparent background, full width and centred, and
     * wires its submit button to validate the three answers before posting.
     */
    private void showDialog() {
        dialog = new CustomDialog(this);
        dialog.setContentView(R.layout.dialog_seller);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        final Button submit = (Button) dialog.findViewById(R.id.dialog_seller_pay);
        final RadioGroup rg1 = (RadioGroup) dialog.findViewById(R.id.post_upload_rg1);
        final RadioGroup rg2 = (RadioGroup) dialog.findViewById(R.id.post_upload_rg2);
        final RadioGroup rg3 = (RadioGroup) dialog.findViewById(R.id.post_upload_rg3);

        final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.post_upload_rb_yes1);
        final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.post_upload_rb_yes2);
        final RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.post_upload_rb_yes3);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three groups unanswered gives seller_valid; if only some are unanswered, the
                // first unanswered group yields seller_valid1.
                if ((rg1.getCheckedRadioButtonId() == -1) && (rg2.getCheckedRadioButtonId() == -1) && (rg3.getCheckedRadioButtonId() == -1)) {
                    Toast.makeText(PostUploadActivity.this, R.string.seller_valid, Toast.LENGTH_SHORT).show();
                } else if (rg1.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(PostUploadActivity.this, R.string.seller_valid1, Toast.LENGTH_SHORT).show();
                } else if (rg2.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(PostUploadActivity.this, R.string.seller_valid1, Toast.LENGTH_SHORT).show();
                } else if (rg3.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(PostUploadActivity.this, R.string.seller_valid1, Toast.LENGTH_SHORT).show();
                } else {
                    // Answers are read when the user submits, not when the dialog is built
                    final String q1 = (rb1.isChecked()) ? "yes" : "no";
                    final String q2 = (rb2.isChecked()) ? "yes" : "no";
                    final String q3 = (rb3.isChecked()) ? "yes" : "no";
                    newPost(q1, q2, q3);
                }
            }
        });
    }

    /**
     * Runs only when NoInternet.onReceive reports a connection, otherwise shows a toast. Each
     * entry of the response's category array becomes a TagClass with its id and name, and the full
     * list is then offered to the chip input for filtering.
     */
    private void getCategory() {
        if (NoInternet.onReceive()) {
            Utils.showLoading(PostUploadActivity.this);
            VolleyRequest.volleyStringGet(PostUploadActivity.this, ApiCall.addCategory, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray jsonArray = response.optJSONArray("category");
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String categoryName = jsonObject.optString("categoryName");
                            String categoryId = jsonObject.optString("id");

                            // Only the id and name are filled; the other two arguments are null.
                            TagClass tagClass = new TagClass(categoryId, null, categoryName, null);
                            categoryList.add(tagClass);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A separate try, so the list gathered before any parsing error is still set
                    // on the chips and the loading indicator is dismissed.
                    try {
                        chipsInput.setFilterableList(categoryList);
                        Utils.dismissLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(PostUploadActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps chips to their ids in the same order; an empty selection gives an empty array, which
     * the post button reports as no category.
     */
    private String[] getFavCategory(List<TagClass> favCategory) {
        String[] category = new String[favCategory.size()];

        for (int i = 0; i < favCategory.size(); i++) {
            TagClass tagClass = favCategory.get(i);
            category[i] = tagClass.getId();
        }
        return category;
    }

    /**
     * Sends the post with the fields set by the post button plus the dialog answers; it relies on
     * that button having run first, which the dialog's show order ensures.
     */
    private void newPost(String q1, String q2, String q3) {
        if (NoInternet.onReceive()) {
            Utils.showLoading(PostUploadActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", "" + accessToken);
                jsonObject.put("linkImage", "" + url);
                jsonObject.put("originalImage", "" + originalUrl);
                jsonObject.put("description", "" + description);
                // The ids go as one string, e.g. ids 3 and 7 become "[3, 7]".
                jsonObject.put("category", "" + Arrays.toString(favCategory));
                // Every value is sent as a string through the "" + concatenation, e.g. is_buy 1
                // becomes "1".
                jsonObject.put("is_buy", "" + is_buy);
                jsonObject.put("amount", "" + price);
                jsonObject.put("Q1", "" + q1);
                jsonObject.put("Q2", "" + q2);
                jsonObject.put("Q3", "" + q3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.volleyStringPost(PostUploadActivity.this, ApiCall.newpost, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.dismissLoading();
                    // Both the loading indicator and the dialog are closed before leaving this
                    // screen.
                    dialog.dismiss();
                    Toast.makeText(PostUploadActivity.this, R.string.new_post_successful, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PostUploadActivity.this, MainFeedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces all flags, so CLEAR_TOP from the line above does not
                    // remain; NEW_TASK with CLEAR_TASK leaves the feed as the only screen, so back
                    // does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }, jsonObject);
        } else {
            Toast.makeText(PostUploadActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
