/*
 * Dialog base that removes the title bar and makes the window background transparent.
 */
package com.app.kolloki.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;

public class CustomDialog extends Dialog
{

    public CustomDialog(@NonNull Context context)
    {
        super(context);
        // Must run before any content view is set, because the platform rejects feature requests
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
