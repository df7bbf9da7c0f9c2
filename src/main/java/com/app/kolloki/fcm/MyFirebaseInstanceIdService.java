/*
 * Stores the Firebase registration token in shared preferences under "fcm_token" whenever Firebase
 * reports a new one, so other code can read it later; a null token is stored as the text "null".
 */
package com.app.kolloki.fcm;

import com.app.kolloki.helper.MyApp;
import com.app.kolloki.helper.SharedHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {


	public MyFirebaseInstanceIdService() {
	}

	@Override
	public void onTokenRefresh() {
		//Getting registration token
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		//storing the token to shared preferences
		SharedHelper.putKey(MyApp.getContext(), "fcm_token", "" + refreshedToken);
	}


}
