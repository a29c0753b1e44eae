/*
 * Checks Utils under Robolectric: listing installed packages as AppInfo, reading an HttpResponse
 * body as text or JSON, MD5 hex in both letter cases, gzip, and isOne. packageInfo builds fake
 * packages with version 7/"1.7" and signature "0a0b" for the shadow package manager to install.
 */
package com.zendalia.data.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.SpannedString;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zendalia.data.installapp.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static PackageInfo packageInfo(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 7;
		info.versionName = "1.7";
		info.signatures = new Signature[] { new Signature("0a0b") };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// a label from a styled text resource is no String
		info.applicationInfo.nonLocalizedLabel = new SpannedString("Label " + packageName);
		info.applicationInfo.flags = flags;
		return info;
	}

	@Test
	public void listsInstalledAppsWithSignatureMd5() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(packageInfo("com.example.app", ApplicationInfo.FLAG_SYSTEM));
		shadowOf(context.getPackageManager()).installPackage(packageInfo("com.android.skipped", 0));

		Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
		for (AppInfo app : Utils.getInstalledApps(context)) {
			apps.put(app.packageName, app);
		}
		// com.android.skipped was installed without FLAG_SYSTEM and must not appear in the result.
		assertFalse(apps.containsKey("com.android.skipped"));
		AppInfo app = apps.get("com.example.app");
		assertEquals("Label com.example.app", app.appName);
		assertEquals(7, app.versionCode);
		assertEquals("1.7", app.versionName);
		assertTrue(app.isSystemApp);
		// Signature("0a0b") parses hex into two bytes, yet the expected value is the MD5 of the
		// four characters "0a0b". So signatureMd5 hashes the signature's character form, not its
		// decoded bytes.
		assertEquals(Utils.md5Hex("0a0b".getBytes(), false), app.signatureMd5);
	}

	@Test
	public void readsResponseAsTextAndJson() throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity("{\"code\":1}"));
		assertEquals("{\"code\":1}", Utils.getResponseBody(response));

		response.setEntity(new StringEntity("{\"code\":1}"));
		assertEquals(1, Utils.getResponseJson(response).getInt("code"));

		// a multi-byte character across the 1024-byte read boundary
		String body = new String(new char[1023]).replace('\0', 'a') + "\u00e9\u4e2d";
		response.setEntity(new StringEntity(body, "UTF-8"));
		assertEquals(body, Utils.getResponseBody(response));

		// Text that is not JSON gives an empty result of length 0 rather than an exception.
		assertEquals(0, Utils.parseJson("no json").length());
		assertNull(Utils.getResponseBody(null));
	}

	@Test
	public void md5GzipAndFlag() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5Hex("abc".getBytes(), false));
		// The boolean switches the hex digits to uppercase.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.md5Hex("abc".getBytes(), true));

		byte[] data = "compress me, compress me".getBytes("utf-8");
		// The gzip output must inflate back to the same bytes through the JDK's GZIPInputStream.
		assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(Utils.gzip(data))).readAllBytes());

		assertTrue(Utils.isOne("1"));
		assertFalse(Utils.isOne("0"));
	}
}
