/*
 * Static helpers used across the package: reading HTTP responses into strings or JSON, MD5 hex
 * digests, gzip, quietly closing cursors and streams, and a scan of installed packages.
 * getInstalledApps combines several of them: for each package it reads the first signing
 * certificate through getAppSignature and stores the lowercase MD5 hex of that text. Several
 * helpers catch their own exceptions and return a fallback, such as an empty string, an empty
 * JSONObject or null, instead of throwing.
 */
package com.zendalia.data.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.zendalia.data.installapp.AppInfo;

public final class Utils {
	private static final Logger log = Logger.getInstance("Utility");

	private Utils() {
		// 工具类不需要实例化
	}
	
	/**
	 * 获取签名，只取第一次签名信息
	 */
	public static String getAppSignature(Context context, String packageName) {
		// Only signatures[0] is used. Any failure, such as an unknown package, yields an empty
		// string, and getInstalledApps still hashes that empty string.
		PackageManager pm = context.getPackageManager();
		String sign = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				Signature[] signatures = packageInfo.signatures;
				if (signatures.length > 0) {
					sign = packageInfo.signatures[0].toCharsString();
				}
			}
		} catch (Exception e) {
			log.error("get sign error!!!", e);
		}
		return sign;
	}

	/**
	 * entity转换成字符串
	 */
	public static String entityToString(HttpEntity entity) {
		// Reads the stream fully in 1 KB chunks, and bos.toString decodes with the platform
		// default charset. On error an empty string is returned, and the stream is closed in every
		// case.
		String responseInfo = "";
		InputStream instream = null;
		try {
			if (entity != null) {
				instream = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = instream.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				responseInfo = bos.toString();
				log.debug("ServerRespondInfo=" + responseInfo);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(instream);
		}
		return responseInfo;
	}

	/**
	 * HttpResponse内容转换成字符串
	 */
	public static String getResponseBody(HttpResponse response) {
		if (response == null)
			return null;
		HttpEntity entity = response.getEntity();
		return entityToString(entity);
	}

	/**
	 * Each byte is zero-padded to two hex digits, so 0x0A becomes "0a" or "0A" and a 16-byte MD5
	 * always gives 32 characters. A non-empty separator would also follow the last byte.
	 */
	private static String toHex(byte[] digest, String separator, boolean upperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			int i = b & 0xFF;
			String hex = Integer.toHexString(i);
			if (upperCase) {
				hex = hex.toUpperCase();
			}

			if (hex.length() == 1) {
				sb.append("0");
			}

			sb.append(hex).append(separator);
		}

		return sb.toString();
	}

	/**
	 * 将2进制字节数组转成MD5后的文本
	 * 
	 * @param bytes
	 *            2进制字节数组
	 * @param upperCase 是否大写
	 * @return String
	 */
	public static String md5Hex(byte[] bytes, boolean upperCase) {
		String hexResult = "";
		try {
			// MD5 support is required on every Java platform, so the wrapped RuntimeException is
			// not expected in practice.
			MessageDigest md5hash = MessageDigest.getInstance("MD5");
			md5hash.reset();
			md5hash.update(bytes);
			hexResult = toHex(md5hash.digest(), "", upperCase);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		return hexResult;
	}

	/**
	 * Get 已安装应用列表
	 */
	public static List<AppInfo> getInstalledApps(Context context) {
		// The start time is taken only when logging is enabled, since the duration is used only
		// for the debug line.
		long start = 0;
		if (Logger.isEnabled()) {
			start = System.currentTimeMillis();
		}

		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		List<AppInfo> appinfoList = new ArrayList<AppInfo>();
		for (PackageInfo packageInfo : list) {

			// 跳过包名以"com.android."开头的应用
			if (packageInfo.packageName.startsWith("com.android.")) {
				continue;
			}
			AppInfo appinfo = new AppInfo();

			int flag = packageInfo.applicationInfo.flags;
			if ((flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				appinfo.isSystemApp = true;
			}

			appinfo.versionCode = packageInfo.versionCode;
			appinfo.versionName = packageInfo.versionName;
			appinfo.packageName = packageInfo.packageName;
			appinfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			appinfo.signatureMd5 = md5Hex(getAppSignature(context, packageInfo.packageName).getBytes(), false);
			appinfoList.add(appinfo);
		}

		if (Logger.isEnabled()) {
			log.debug("getInstalledAppList() use time:" + (System.currentTimeMillis() - start));
		}

		return appinfoList;
	}

	/**
	 * 字符串转json
	 */
	public static JSONObject parseJson(String json) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON yields an empty object, so callers cannot tell it apart from an empty
			// response.
			jsonObj = new JSONObject();
		}
		return jsonObj;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * gzip压缩字节数组
	 */
	public static byte[] gzip(byte[] data) {
		// Returns null if compression fails. finish runs before toByteArray, so the gzip trailer
		// is included in the result.
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.finish();
			gzip.close();
			b = bos.toByteArray();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static JSONObject getResponseJson(HttpResponse response) {
		return parseJson(getResponseBody(response));
	}
	
	/**
	 * TextUtils.equals accepts null, so a null value gives false.
	 */
	public static boolean isOne(String value) {
		return TextUtils.equals("1", value);
	}
}
