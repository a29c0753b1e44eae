/*
 * Demo run under Robolectric that sets up a fake host app the way the SDK needs it and prints what
 * CommonInfo builds for a given URL.
 */
package com.zendalia.data;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendalia.data.core.CommonInfo;

/**
 * The host app's part: grant the permissions, set APP_MONITOR_APPID, then ask the SDK for its sync parameters.
 * Run it with: mvn -q test -Dtest=Example [-Durl=...] [-Dappid=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		// The default URL already carries a query, because the SDK adds its parameters as
		// "&key=value" pairs.
		String url = System.getProperty("url", "http://localhost/sync?v=1");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		Bundle metaData = new Bundle();
		metaData.putString("APP_MONITOR_APPID", System.getProperty("appid", "1001"));
		// The metadata is attached to the shadow package's ApplicationInfo before getInstance, as
		// the tests do. Without it, getAppId gives "0000".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

		// getInstance throws SecurityException unless READ_PHONE_STATE was granted above.
		CommonInfo info = CommonInfo.getInstance(app);
		System.out.println("appId:              " + info.getAppId());
		System.out.println("appendParams:       " + info.appendParams(url));
		System.out.println("appendBasicParams:  " + info.appendBasicParams(url));
		System.out.println("encodedChannelId:   " + info.getEncodedChannelId());
	}
}
