/*
 * Checks CommonInfo under Robolectric. It covers the device parameters added to a sync URL, the
 * app id fallback, the order in which createCuid looks for a stored id, the channel id encrypted
 * with a key derived from the cuid, and the SecurityException thrown without phone-state
 * permission. setUp nulls the static instance field by reflection, so each getInstance builds a
 * new object.
 */
package com.zendalia.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonInfoTest {
	/**
	 * Settings.System key where CommonInfo keeps the cuid; the test writes it directly to steer
	 * createCuid.
	 */
	private static final String CUID_SETTING = "com.zendalia.stub.cuid.20140311.v1";

	private Application app;

	@Before
	public void setUp() throws Exception {
		// CommonInfo is a singleton: each test starts from a new host app
		Field instance = CommonInfo.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Grants phone-state and external-storage permission. For a non-null appId it also stores the
	 * id in the package metadata before the instance is created; null leaves no metadata.
	 */
	private CommonInfo grantedInfo(String appId) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (appId != null) {
			Bundle metaData = new Bundle();
			metaData.putString("APP_MONITOR_APPID", appId);
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		}
		return CommonInfo.getInstance(app);
	}

	private static String cuidOf(String params) {
		// Pulls out the value between "&cuid=" and the next '&'. For example, "x&cuid=AB&svr=2"
		// gives "AB". With no match, the whole string comes back unchanged.
		return params.replaceAll("^.*&cuid=([^&]*)&.*$", "$1");
	}

	@Test
	public void appendsDeviceParamsToSyncUrl() {
		CommonInfo info = grantedInfo("1234");
		assertEquals("1234", info.getAppId());

		String basic = info.appendBasicParams("http://localhost/sync?a=1");
		String cuid = cuidOf(basic);
		assertTrue(cuid, cuid.matches("[0-9A-F]{32}"));
		// Spaces in manufacturer and model become '+' in the device parameter.
		String tail = "&svr=2.1.2&ovr=" + Build.VERSION.RELEASE + "&device=" + (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '+');
		assertEquals("http://localhost/sync?a=1&cuid=" + cuid + tail + "&sdk=1", basic);
		// appendParams adds app_id and channel_id between device and sdk; appendBasicParams leaves
		// both out.
		assertEquals("http://localhost/sync?a=1&cuid=" + cuid + tail + "&app_id=1234&channel_id=20002a&sdk=1", info.appendParams("http://localhost/sync?a=1"));
	}

	@Test
	public void appIdDefaultsWithoutMetaData() {
		assertEquals("0000", grantedInfo(null).getAppId());
	}

	@Test
	public void createCuidTakesSettingThenBackupThenNewOne() {
		CommonInfo info = grantedInfo(null);

		Settings.System.putString(app.getContentResolver(), CUID_SETTING, "sys-cuid");
		assertEquals("sys-cuid", info.createCuid());

		// the setting is gone: the encrypted backup on external storage gives it back
		Settings.System.putString(app.getContentResolver(), CUID_SETTING, "");
		assertEquals("sys-cuid", info.createCuid());

		// Once the setting is empty and the backup file is deleted, createCuid has nothing to
		// restore and must generate a new 32-character uppercase hex id.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zendalia/.cuid").delete());
		String created = info.createCuid();
		assertNotEquals("sys-cuid", created);
		assertTrue(created, created.matches("[0-9A-F]{32}"));
	}

	@Test
	public void encodedChannelIdDecryptsWithCuidKey() throws Exception {
		CommonInfo info = grantedInfo(null);
		String cuid = cuidOf(info.appendBasicParams(""));
		// Same derivation as Crypto.encryptText: the first 16 characters of the lowercase MD5 hex
		// of the cuid serve as both key and IV.
		String key = Utils.md5Hex(cuid.getBytes("utf-8"), false).substring(0, 16);

		// The channel id is URL-encoded Base64, so it is undone in reverse: URL-decode, then
		// Base64-decode, then decrypt.
		byte[] encrypted = Base64.decode(URLDecoder.decode(info.getEncodedChannelId(), "utf-8").getBytes("utf-8"));
		assertEquals("20002a", new String(Crypto.decrypt(key, key, encrypted), "utf-8"));
	}

	@Test(expected = SecurityException.class)
	public void deniedWithoutPhoneStatePermission() {
		// Only external storage is granted, so creating the instance must fail.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CommonInfo.getInstance(app);
	}
}
