package com.app.kolloki.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.kolloki.R;
import com.app.kolloki.activities.EditProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with fields for the old password, the new password and its confirmation,
 * a close icon and a submit button that sends the password change to the server.
 */

public class NewPasswordDialog extends Dialog
{
    private Context context;//The context of the activity
    private EditText old_et;//Editext for old password
    private EditText new_et;//Edittext for new password
    private EditText confirm_et;//Editext for confirm password
    private String old_st, new_st, confirm_st;//Strings used in the dialog

    public NewPasswordDialog(@NonNull Context context)//Constructor wih context as argument
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_new_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        old_et = (EditText) findViewById(R.id.custom_password_old_et);
        new_et = (EditText) findViewById(R.id.custom_password_new_et);
        confirm_et = (EditText) findViewById(R.id.custom_password_confirm_et);
        final ImageView close = (ImageView) findViewById(R.id.custom_dialog_close);
        Button submit = (Button) findViewById(R.id.custom_password_confirm_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();//Dialog dismiss on clicking the close icon
            }

        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                old_st = old_et.getText().toString().trim();
                new_st = new_et.getText().toString().trim();
                confirm_st = confirm_et.getText().toString().trim();
                if (Utils.isValidPassword(old_st) && Utils.isValidPasswords(new_st, confirm_st)) {
                    if(NoInternet.onReceive())
                    {
                        JSONObject object = new JSONObject();
                        try
                        {
                            object.put("accessToken", "" + SharedHelper.getKey(context, "accessToken"));
                            object.put("password", "" + old_st);
                            object.put("newPassword", "" + new_st);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        VolleyRequest.volleyStringPost(context, ApiCall.verifyPassword, new VolleyCallback()
                        {
                            @Override
                            public void onSuccess(JSONObject response)
                            {
                                boolean status = Boolean.parseBoolean(response.optString("success"));//Response representing that the password is correct
                                if (status)//If true the Password is updated
                                {
                                    Toast.makeText(context, R.string.password_updated_success, Toast.LENGTH_SHORT).show();//A Toast message displayed
                                    dismiss();//The Dialog is dismissed
                                    Intent intent = new Intent(context, EditProfileActivity.class);//Restarts the profile editing screen in a fresh task
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);

                                }
                                else//If the previous password is wrong
                                {
                                    Toast.makeText(context, R.string.password_updated_fail, Toast.LENGTH_SHORT).show();
                                }

                            }
                        },object);
                    }
                    else
                    {
                        Toast.makeText(context,R.string.no_internet,Toast.LENGTH_SHORT).show();
                    }

                }
                else if (!Utils.isValidPassword(old_st)) {
                    old_et.setError(context.getString(R.string.old_valid));//Error message for invalid password.
                } else if (!Utils.isValidPassword(new_st)) {
                    new_et.setError(context.getString(R.string.password_valid));//Error message for invalid password.
                } else if (!Utils.isValidPassword(confirm_st)) {
                    confirm_et.setError(context.getString(R.string.re_password_valid));//Error message for invalid password.
                } else if (!Utils.isValidPasswords(new_st, confirm_st)) {
                    confirm_et.setError(context.getString(R.string.match_valid));
                } else {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
