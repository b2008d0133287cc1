// Stand-in for Firebase's FirebaseInstanceIdService (no served Firebase has it): a Service whose
// token callback does nothing until the app overrides it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
