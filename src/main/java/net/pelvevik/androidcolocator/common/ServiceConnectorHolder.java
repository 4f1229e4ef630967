/*
 * Lazily creates one shared holder from the application context, whose ServiceConnector is created
 * only when the Deezer app id check passes; otherwise getConnector returns null.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.text.TextUtils;

import net.pelvevik.androidcolocator.h7.ServiceConnector;

public class ServiceConnectorHolder {

	private ServiceConnector connector;

	private static ServiceConnectorHolder instance;

	public static ServiceConnectorHolder getInstance(Context context) {
		if (instance == null)
			instance = new ServiceConnectorHolder(context.getApplicationContext());
		return instance;
	}

	private ServiceConnectorHolder(Context context) {
		// only created when a Deezer app id is configured
		if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
			connector = new ServiceConnector(context);
		}
	}

	public ServiceConnector getConnector() {
		return connector;
	}
}
