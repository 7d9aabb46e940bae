/*
 * A single callback that passes a Context and a Bundle of extras to its implementer.
 */
package com.quatatec.callbacks;

import android.content.Context;
import android.os.Bundle;

public interface MapTypeListener {

	public void onMapTypeSelected(Context context, Bundle extras);
}
