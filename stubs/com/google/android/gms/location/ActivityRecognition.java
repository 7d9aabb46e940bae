// Stand-in for Google Play services location (com.google.android.gms.location): not usable without the Play services app.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
