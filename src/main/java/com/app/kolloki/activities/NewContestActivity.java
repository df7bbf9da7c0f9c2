/*
 * Collects a new contest's title, description, end date and time and entry price, then charges a
 * saved payment card and posts the contest to the server. onCreate wires the form, and the submit
 * button checks the fields in a fixed order before opening a payment dialog built once by
 * showDialog. customerSession loads the customer's default card into that dialog, and
 * launchWithCustomer and onActivityResult let the user pick another card. The dialog's pay button
 * sends the form values, the card id and the UTC end time in one request and closes the screen on
 * success. The form values, the selected card and the date and time flags live in fields shared by
 * these callbacks.
 */
package com.app.kolloki.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.helper.ApiCall;
import com.app.kolloki.helper.CustomDialog;
import com.app.kolloki.helper.NoInternet;
import com.app.kolloki.helper.SharedHelper;
import com.app.kolloki.helper.Utils;
import com.app.kolloki.helper.VolleyCallback;
import com.app.kolloki.helper.VolleyRequest;
import com.app.kolloki.stripe.ExampleEphemeralKeyProvider;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;
import com.stripe.android.view.PaymentMethodsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewContestActivity extends AppCompatActivity {
    /**
     * url holds the uploaded image path taken from the "post_url" extra; it becomes null when the
     * extra is absent, and every check on the screen treats null as "no photo yet". time and
     * date_end hold the picked end time as "HH:mm" and the end date as "yyyy-MM-dd"; timeDate
     * holds their UTC conversion and cardId holds the chosen card's source id.
     */
    private String accessToken, timeDate, time, title, description, cardId, date_end, url = "";
    private Dialog dialog;
    private Button proceedToPay;
    private TextView cardNumbTv;
    private RelativeLayout cardDetails, addCard;
    /**
     * Request code that ties the PaymentMethodsActivity launch to its result in onActivityResult.
     */
    private final int SELECT_SOURCE = 786;
    /**
     * Set only when a valid end time or date has been picked; the submit button needs both before
     * it goes on to payment.
     */
    private boolean time_status, date_status;
    /**
     * Entry price in whole units, parsed on submit; it keeps its last value when the price field
     * is left empty.
     */
    private int amt = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("DefaultLocale,SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contest);
        Button button = findViewById(R.id.dialog_new_contest_btn);
        EditText title_et = findViewById(R.id.act_new_contest_et), des_et = findViewById(R.id.act_contest_des_et), price_et = findViewById(R.id.act_new_contest_price);
        RelativeLayout back_rl = findViewById(R.id.toolbar_back);
        TextView tool_title = findViewById(R.id.toolbar_title);
        CircleImageView uploadIv = findViewById(R.id.dialog_upload_iv);
        final TextView time_tv = findViewById(R.id.dialog_time_tv), date_tv = findViewById(R.id.dialog_date_tv);
        Utils.hideKeyboard(this);
        accessToken = SharedHelper.getKey(NewContestActivity.this, "accessToken");
        // Stripe needs its key set before CustomerSession or PaymentMethodsActivity are used later
        // on this screen.
        PaymentConfiguration.init(String.valueOf(getString(R.string.stripe_key)));
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("post_url");
        }
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                onBackPressed();
            }
        });
        tool_title.setText(R.string.new_contest);
        title_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and description fields only warn here; they stay editable even without
                // a photo.
                if (url == null)
                    Utils.alrtDialog(NewContestActivity.this, getString(R.string.upload_photo2));
            }
        });
        des_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url == null)
                    Utils.alrtDialog(NewContestActivity.this, getString(R.string.upload_photo2));
            }
        });
        title_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (url == null)
                    Utils.alrtDialog(NewContestActivity.this, getString(R.string.upload_photo2));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        des_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (url == null)
                    Utils.alrtDialog(NewContestActivity.this, getString(R.string.upload_photo2));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        uploadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves for the upload screen and closes this one, so anything typed so far is
                // lost.
                Intent intent = new Intent(NewContestActivity.this, UploadActivity.class);
                intent.putExtra("position", 2);
                startActivity(intent);
                finish();
            }
        });
        // Both flags start false, so submit is blocked until the user picks a date and a time.
        time_status = date_status = false;
        // Builds the payment dialog once, up front, so dialog, proceedToPay, cardDetails, addCard
        // and cardNumbTv already exist when the submit button or the Stripe callbacks touch them.
        showDialog();
        date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar d = Calendar.getInstance();
                int year = d.get(Calendar.YEAR), month = d.get(Calendar.MONTH), date = d.get(Calendar.DATE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(NewContestActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int month, int date) {
                        // java.util.Date counts years from 1900 and months from zero, as the
                        // picker does, so this gives local midnight of the picked day.
                        Date date1 = new Date(year - 1900, month, date);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        date_end = dateFormat.format(date1);
                        date_tv.setText(date_end);
                        date_status = true;
                        // a time picked before today's date must still be at least ten minutes from now
                        if (time_status && date_end.equals(dateFormat.format(new Date())) && tooSoon(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)))) {
                            time_status = false;
                            Toast.makeText(NewContestActivity.this, R.string.wrong_time, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, year, month, date);
                // Backs the minimum off by a second so that past days can't be picked while today
                // stays selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar d = Calendar.getInstance();
                int hour = d.get(Calendar.HOUR_OF_DAY), minute = d.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(NewContestActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // cs is the date on which the picker was opened, because d was captured
                        // then. tooSoon is applied only when the chosen end date equals that day.
                        // If no date is picked yet, date_end is null and any time passes, and the
                        // date listener rechecks the time later.
                        String cs = dateFormat.format(d.getTime());
                        if (cs.equals(date_end)) {
                            if (tooSoon(hour, minute)) {
                                time_status = false;
                                Toast.makeText(NewContestActivity.this, R.string.wrong_time, Toast.LENGTH_SHORT).show();
                            } else {
                                // Zero-padded "HH:mm", for example hour 9, minute 5 gives "09:05";
                                // the date listener relies on this fixed shape when it reads hours
                                // with substring(0, 2) and minutes with substring(3).
                                time_tv.setText(String.format("%02d:%02d", hour, minute));
                                time = String.format("%02d:%02d", hour, minute);
                                time_status = true;
                            }
                        } else {
                            time = String.format("%02d:%02d", hour, minute);
                            time_tv.setText(String.format("%02d:%02d", hour, minute));
                            time_status = true;
                        }
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(NewContestActivity.this);
                title = title_et.getText().toString().trim();
                description = des_et.getText().toString().trim();
                String price_st = price_et.getText().toString().trim();
                if (price_st.length() != 0)
                    amt = Integer.parseInt(price_st);
                // Checks run in this order and only the first failure is shown. The "enter all
                // fields" toast appears only when a photo exists and every other field is still
                // empty. Otherwise it reports the missing title, description, time, date, photo or
                // price, then the price range.
                if (url != null && !time_status && !date_status && title.length() == 0 && description.length() == 0 && price_st.length() == 0)
                    Toast.makeText(NewContestActivity.this, R.string.enter_all_fields, Toast.LENGTH_SHORT).show();
                else if (title.length() == 0)
                    title_et.setError(getString(R.string.title));
                else if (description.length() == 0)
                    des_et.setError(getString(R.string.description_contest));
                else if (!time_status)
                    Toast.makeText(NewContestActivity.this, R.string.time_end, Toast.LENGTH_SHORT).show();
                else if (!date_status)
                    Toast.makeText(NewContestActivity.this, R.string.date_end, Toast.LENGTH_SHORT).show();
                else if (url == null)
                    Toast.makeText(NewContestActivity.this, R.string.upload_photo, Toast.LENGTH_SHORT).show();
                else if (price_st.length() == 0)
                    Toast.makeText(NewContestActivity.this, R.string.enter_amnt, Toast.LENGTH_SHORT).show();
                else if (amt >= 50 && amt <= 1000) {
                    // Builds "yyyy-MM-dd HH:mm:00" from the picked local date and time before
                    // converting it to UTC. If the conversion throws, timeDate keeps whatever it
                    // held before.
                    String timeDate2 = date_end + " " + time + ":00";
                    try {
                        timeDate = Utils.convertLocalTimeToUTC(timeDate2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (NoInternet.onReceive()) {
                        // The dialog opens first and customerSession then fills its card area with
                        // the customer's default card, or shows the add-card option when there is
                        // none.
                        dialog.show();
                        customerSession();
                    } else
                        Toast.makeText(NewContestActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(NewContestActivity.this, R.string.price_limit_contest, Toast.LENGTH_SHORT).show();

            }
        });
    }

    // an end time today must be at least ten minutes from now
    private boolean tooSoon(int hour, int minute) {
        // Worked example: at 14:55 the calendar moves to 15:05, so 15:05 counts as too soon and
        // 15:06 does not. Only hour and minute are compared, so the check is meaningful only when
        // the end date is today.
        Calendar ca = Calendar.getInstance(Locale.getDefault());
        ca.add(Calendar.MINUTE, 10);
        return hour < ca.get(Calendar.HOUR_OF_DAY) || (hour == ca.get(Calendar.HOUR_OF_DAY) && minute <= ca.get(Calendar.MINUTE));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on back, resume, stop and destroy so that it does not stay open
        // over other screens.
        Utils.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.hideKeyboard(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.hideKeyboard(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the payment-method picker with RESULT_OK are handled; a cancel leaves
        // the current card selection unchanged.
        if (requestCode == SELECT_SOURCE) {
            if (resultCode == Activity.RESULT_OK) {
                String selectedSource = data.getStringExtra(PaymentMethodsActivity.EXTRA_SELECTED_PAYMENT);
                Source source = Source.fromString(selectedSource);
                // Non-card sources return early, so the card shown before stays selected.
                if (source == null || !Source.CARD.equals(source.getType())) {
                    return;
                }
                SourceCardData cardData = (SourceCardData) source.getSourceTypeModel();
                // A card fills the card row and enables pay. Without card data the add-card option
                // shows again, cardId is cleared and pay is disabled.
                if (cardData != null) {
                    cardDetails.setVisibility(View.VISIBLE);
                    addCard.setVisibility(View.GONE);
                    cardId = source.getId();
                    cardNumbTv.setText(buildCardString(cardData));
                    proceedToPay.setClickable(true);
                } else {
                    cardId = "";
                    cardNumbTv.setText("");
                    cardDetails.setVisibility(View.GONE);
                    addCard.setVisibility(View.VISIBLE);
                    proceedToPay.setClickable(false);
                }
            }
        }
    }

    private String buildCardString(@NonNull SourceCardData cardData) {
        // Gives "<brand> <ending text> <last four digits>" for the card row.
        return cardData.getBrand() + " " +
                getString(R.string.visa_ending) + " " +
                cardData.getLast4();
    }

    private void launchWithCustomer() {
        if (NoInternet.onReceive()) {
            // Opens Stripe's payment-method screen; its choice comes back through onActivityResult
            // under SELECT_SOURCE.
            Intent payIntent = PaymentMethodsActivity.newIntent(NewContestActivity.this);
            startActivityForResult(payIntent, SELECT_SOURCE);
        } else
            Toast.makeText(NewContestActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    private void customerSession() {
        if (NoInternet.onReceive()) {
            // The loading indicator stays up until the customer is retrieved.
            Utils.showLoading(NewContestActivity.this);
            // The session is set up with the ephemeral key provider before getInstance is called
            // on the next statement, which depends on it.
            CustomerSession.initCustomerSession(new ExampleEphemeralKeyProvider(new ExampleEphemeralKeyProvider.ProgressListener() {
                @Override
                public void onStringResponse(String string) {
                    try {
                        string.startsWith("Error: ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
            CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                @Override
                public void onCustomerRetrieved(@NonNull Customer customer) {
                    Utils.dismissLoading();
                    // Looks up the customer's default source by its id. The three branches below
                    // set the same view state, showing the card row and enabling pay only when a
                    // default card with card data exists.
                    CustomerSource customerSource = customer.getSourceById(customer.getDefaultSource());
                    if (customerSource != null) {
                        Source source = customerSource.asSource();
                        SourceCardData cardData = null;
                        if (source != null)
                            cardData = (SourceCardData) source.getSourceTypeModel();
                        if (cardData != null) {
                            cardDetails.setVisibility(View.VISIBLE);
                            addCard.setVisibility(View.GONE);
                            cardId = source.getId();
                            cardNumbTv.setText(buildCardString(cardData));
                            proceedToPay.setClickable(true);
                        } else {
                            cardDetails.setVisibility(View.GONE);
                            addCard.setVisibility(View.VISIBLE);
                            cardId = "";
                            cardNumbTv.setText("");
                            proceedToPay.setClickable(false);
                        }
                    } else {
                        cardDetails.setVisibility(View.GONE);
                        addCard.setVisibility(View.VISIBLE);
                        cardId = "";
                        cardNumbTv.setText("");
                        proceedToPay.setClickable(false);
                    }
                }

                @Override
                public void onError(int errorCode, @Nullable String errorMessage) {
                }
            });
        } else
            Toast.makeText(NewContestActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    private void showDialog() {
        // The dialog and its views are held in fields so that the Stripe callbacks and
        // onActivityResult can update the card row after it is built.
        dialog = new CustomDialog(NewContestActivity.this);
        dialog.setContentView(R.layout.dialog_buy);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        proceedToPay = dialog.findViewById(R.id.dialog_buy_pay);
        cardDetails = dialog.findViewById(R.id.dialog_buy_card_details_ln);
        addCard = dialog.findViewById(R.id.dialog_buy_add_card_ln);
        TextView addCardTv = dialog.findViewById(R.id.dialog_buy_add_card_tv), changeCardTv = dialog.findViewById(R.id.dialog_buy_change_card_tv);
        cardNumbTv = dialog.findViewById(R.id.dialog_buy_card_no_tv);
        // Adding and changing a card both open the same Stripe picker.
        addCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithCustomer();
            }
        });
        changeCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithCustomer();
            }
        });
        // Pay becomes clickable only once a card has been loaded or picked, so cardId is set when
        // this runs.
        proceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoInternet.onReceive()) {
                    Utils.showLoading(NewContestActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Every value is sent as a string through concatenation; the amount, for
                        // example, goes as "50" rather than a number.
                        jsonObject.put("accessToken", "" + accessToken);
                        jsonObject.put("contestTitle", "" + title);
                        jsonObject.put("description", "" + description);
                        jsonObject.put("contestImage", "" + url);
                        jsonObject.put("endDateTime", "" + timeDate);
                        jsonObject.put("cardId", "" + cardId);
                        jsonObject.put("amount", "" + amt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VolleyRequest.volleyStringPost(NewContestActivity.this, ApiCall.createmyContest, new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // parseBoolean is true only for the text "true" in any case; a missing
                            // or other "success" value counts as a failure. The dialog is
                            // dismissed either way, and the screen closes only on success.
                            boolean success = Boolean.parseBoolean(response.optString("success"));
                            if (success) {
                                dialog.dismiss();
                                Toast.makeText(NewContestActivity.this, R.string.contest_created, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(NewContestActivity.this, R.string.contest_new_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, jsonObject);
                } else
                    Toast.makeText(NewContestActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
