/*
 * Shared static helpers used across screens: message dialogs, a single app-wide loading dialog,
 * validators for phone numbers, passwords, text and email, keyboard and tab-font tweaks, time
 * formatting and relative-age strings, image watermarking and a cached screen height. showLoading
 * and dismissLoading share the static dialog and isLoading flag. Each showLoading must therefore
 * be matched by a dismissLoading before another loader can appear. The validators call length() on
 * their argument and so expect non-null strings, except isValidEmail, which returns false for
 * null.
 */
package com.app.kolloki.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kolloki.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Utils {

    /**
     * Holds the loader from the latest showLoading until the next one replaces it.
     */
    private static CustomDialog dialog;//The Dialog instance used
    /**
     * Zero means not yet measured; the first getScreenHeight call sets it, and it is kept for the
     * life of the process.
     */
    private static int screenHeight = 0;//Int representing the Screen Height
    private static boolean isLoading = false; // Prevents multiple loaders from showing at once

    /**
     * Shows a non-cancellable message whose OK button closes the dialog and then finishes the
     * activity.
     */
    public static void alertDialog(final Activity activity,final String name)
    {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_notify_user);

        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // These lookups depend on setContentView above having inflated custom_notify_user.
        TextView message = (TextView) dialog.findViewById(R.id.custom_notify_tv);
        Button yesBtn = (Button) dialog.findViewById(R.id.custom_notify_yes);

        message.setText(name);
        yesBtn.setText(activity.getString(R.string.ok));
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }
    /**
     * Same dialog as alertDialog, but OK only dismisses it and the activity stays open.
     */
    public static void alrtDialog(final Activity activity,final String name)
    {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_notify_user);

        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        TextView message = (TextView) dialog.findViewById(R.id.custom_notify_tv);
        Button yesBtn = (Button) dialog.findViewById(R.id.custom_notify_yes);

        message.setText(name);
        yesBtn.setText(activity.getString(R.string.ok));
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * @param target String argument for the Mobile Number
     * @return True or False for valid or invalid Mobile Number
     */

    public static boolean isValidMobileNumber(String target)
    {
        if (target.length() == 0) {
            return false;
        } else if (target.length() >= 4 && target.length() <= 14) {
            if (target.contains(" ")) {
                return false;
            }
            return android.util.Patterns.PHONE.matcher(target).matches();
        } else {
            return false;
        }

    }

    /**
     * @param target String argument for the password
     * @return True or False for valid or invalid Password
     */

    public static boolean isValidPassword(String target) {
        // Requires six or more characters and no space anywhere: "abcdef" passes, while "abc de"
        // and "abcde" fail.
        if (target.length() > 0) {
            if (target.length() >= 6) {
                if (target.contains(" ")) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @param target1,target2 String arguments for the password and its confirmation
     * @return True or False for valid or invalid Password
     */

    public static boolean isValidPasswords(String target1, String target2) {
        // The checks use OR, but equal strings have equal length. So true is returned only when
        // both match, contain no spaces and have at least six characters: ("abc", "abc") fails the
        // length test and ("abcdefg", "abcdefx") fails equality.
        if ((target1.length() > 0) || (target2.length() > 0)) {
            if (target1.contains(" ") || target2.contains(" ")) {
                return false;
            }
            if ((target1.length() >= 6) || (target2.length() >= 6)) {
                return target1.equals(target2);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @param target String argument for text fields
     * @return True or False for valid or invalid text field entry
     */

    public static boolean isValidText(String target) {
        // Any non-empty string passes, including one made only of spaces.
        return !(target.length() == 0);
    }

    /**
     * @param target String argument for valid email or not
     * @return true or false for valid email or invalid email
     */

    public static boolean isValidEmail(String target) {
        // Checks null first, so unlike the other validators it accepts null and returns false.
        return (!(target == null) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * @param activity Arugument for the loaded Activity
     *                 Method to show a common Loader for every Activity
     */

    public static void showLoading(Activity activity) {
        // When a loader is already marked as showing, the call does nothing, so a second
        // showLoading from another activity is ignored.
        if (!isLoading)
        {
            isLoading = true;
            dialog = new CustomDialog(activity);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            // In the platform Dialog, enabling cancel on outside touch also turns cancelable back
            // on. After this line, a touch outside or a back press cancels the loader, and the
            // listener below clears isLoading.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface d)
                {
                    isLoading = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Method to dismiss the Dialog instance irrespective of the Activity loaded
     */

    public static void dismissLoading() {
        try
        {
            // If no loader is marked as showing, nothing is dismissed.
            if (isLoading)
            {
                isLoading = false;
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // When dismiss throws, the flag goes back to true, so later showLoading calls do
            // nothing until a dismissLoading call succeeds.
            isLoading = true; // If any exception error occurs while setting isLoading as false
        }
    }

    /**
     * @param context,toast_msg Arguments for the context of the Activity and the toast message displayed
     *                          Custom Toast message used
     */

    public static void toast(Context context, String toast_msg) {
        Toast.makeText(context, toast_msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("ConstantConditions")

    /*
    To give a Custom font to the tab in the tab layout
     */
    public static void customTabText(TabLayout tabLayout, Context context) {
        // Relies on the TabLayout's first child being the strip holding one ViewGroup per tab.
        // Every TextView directly inside a tab gets the font; nested views are not searched.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = vg.getChildCount();
        for (int j = 0; j < tabCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // The typeface is created from assets again for each matching TextView.
                if (tabViewChild instanceof android.widget.TextView) {
                    //The font file is loaded from the assets folder (name is case sensitive)
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(context.getAssets(), "ProximaNovaBold.otf"));
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content root; if that view
     * or the input service is missing, nothing happens.
     */
    public static void hideKeyboard(final Activity activity)
    {
        final View activityRootView = activity.findViewById(android.R.id.content);
        if (activityRootView != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);//Keyboard service is called using the context of the Activity
            if (inputMethodManager != null)
            {
                inputMethodManager.hideSoftInputFromWindow(activityRootView.getWindowToken(), 0);
            }

        }
    }

    /**
     * Formats the current instant in UTC, so the Z field always prints +0000.
     */
    public static String convertUtc() {
        final long lv_now = System.currentTimeMillis();
        SimpleDateFormat so = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        so.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lv_format = null;
        lv_format = so.format(new Date(lv_now));
        return lv_format;

    }

    /**
     * Takes seconds, not milliseconds: 90 becomes 90000 ms before formatting. The result is in the
     * device time zone, with that zone's offset printed by Z.
     */
    public static String convertUtc(final long lv_now) {

        String lv_format;
        SimpleDateFormat so = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        so.setTimeZone(TimeZone.getDefault());
        lv_format = so.format(new Date(lv_now * 1000));
        return lv_format;
    }

    /**
     * Reads the text as device-local time and writes the same instant in UTC with the same
     * pattern. On a device at UTC+2, 10:00:00 becomes 08:00:00. Text not matching yyyy-MM-dd
     * HH:mm:ss throws ParseException.
     */
    public static String convertLocalTimeToUTC(String p_localDateTime) throws Exception {

        SimpleDateFormat lv_parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        lv_parser.setTimeZone(TimeZone.getDefault());
        Date lv_localDate = lv_parser.parse(p_localDateTime);
        SimpleDateFormat lv_formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lv_dateFormateInUTC = lv_formatter.format(lv_localDate);

        return lv_dateFormateInUTC;

    }

    /**
     * Joda parses the ISO-8601 string and prints it in Joda's default time zone, so the offset in
     * the result can differ from the input's.
     */
    public static String utctodate(String serverTime) {
        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        target.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateTime serverDateTime = new DateTime(serverTime);
        return serverDateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    }

    /**
     * Builds a relative age such as "3 days ago" from an ISO-8601 server time. A string Joda
     * cannot parse throws IllegalArgumentException, which is not caught here. A ParseException is
     * caught and leaves the empty string as the result.
     */
    public static String getDateFormatted(String serverTime) throws ParseException{
        String date = "";

        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        target.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            DateTime currentTime = new DateTime();
            // Both instants are printed with their offsets and parsed back, so the comparison
            // below is between absolute times, whatever zones they carry.
            String currentTimes = currentTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            DateTime serverDateTime = new DateTime(serverTime);
            String serverTimes = serverDateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date date1 = target.parse(serverTimes);
            Date date2 = target.parse(currentTimes);
            // Integer division makes any gap under one second, in either direction, read as
            // moments ago.
            if ((date1.getTime() - date2.getTime()) / 1000 == 0) {
                date = " moments ago";
            } else {
                try {
                    // The interval runs from the server time to now. A server time a second or
                    // more in the future puts start after end, so the constructor throws and the
                    // catch below returns " a moments ago".
                    Interval interval = new Interval(date1.getTime(), date2.getTime());
                    // This period type has no weeks field, so 10 days stays "10 days ago".
                    Period period = interval.toPeriod(PeriodType.yearMonthDayTime());

                    // Only the largest non-zero unit is reported. Singular wording exists for
                    // years, months, minutes and seconds, while days and hours always use the
                    // plural. For example, a gap of 2 days and 5 hours gives "2 days ago".
                    if (period.getYears() == 1) {
                        date = period.getYears() + " year ago";
                    } else if (period.getYears() != 0) {
                        date = period.getYears() + " years ago";
                    } else if (period.getMonths() == 1) {
                        date = period.getMonths() + " month ago";
                    } else if (period.getMonths() != 0) {
                        date = period.getMonths() + " months ago";
                    } else if (period.getDays() != 0) {
                        date = period.getDays() + " days ago";
                    } else if (period.getHours() != 0) {
                        date = period.getHours() + " hours ago";
                    } else if (period.getMinutes() == 1) {
                        date = period.getMinutes() + " minute ago";
                    } else if (period.getMinutes() != 0) {
                        date = period.getMinutes() + " minutes ago";
                    } else if (period.getSeconds() == 1) {
                        date = period.getSeconds() + " second ago";
                    } else if (period.getSeconds() != 0) {
                        date = period.getSeconds() + " seconds ago";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    date = " a moments ago";
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns a new ARGB_8888 copy of source with the watermark drawable in its bottom-right
     * corner, scaled to 15% of the image height with its aspect ratio kept; source itself is only
     * read.
     */
    public static Bitmap addWatermark(Context context, Bitmap source) {
        Resources resources = context.getApplicationContext().getResources();
        int w = source.getWidth();
        int h = source.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, paint);

        Bitmap watermarkBitmap = BitmapFactory.decodeResource(resources, R.drawable.watermark);
        // Example: a 1000-pixel-high image and a 200x100 watermark give a scale of 1.5, so the
        // mark is drawn at 300x150.
        float scale = (float) (((0.15 * h)) / watermarkBitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        RectF r = new RectF(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
        // Mapping the rectangle through the scale gives the scaled size. The translate below needs
        // it to place the mark flush with the right and bottom edges, here at (w - 300, 850).
        matrix.mapRect(r);

        // Calculate the position of the watermark
        matrix.postTranslate(w - r.width(), h - r.height());

        canvas.drawBitmap(watermarkBitmap, matrix, paint);
        // Recycled once drawn, since the result already holds its pixels.
        watermarkBitmap.recycle();

        return result;
    }

    /**
     * The first call measures the default display and caches size.y; later calls return that value
     * and ignore their context.
     */
    public static int getScreenHeight(Context c) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

}
