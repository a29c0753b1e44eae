/*
 * Gathers device and app attributes once per process and turns them into URL query parameters. The
 * private constructor runs init, which fills in the OS version, the IMEI, a manufacturer_model
 * device string, a persistent cuid and the manifest app id, using fixed defaults for missing
 * values. The cuid comes from shared preferences first. Only when none is cached does createCuid
 * look in a system setting, then in an encrypted Base64 file on external storage, and finally
 * derive a new MD5 id, writing it back to those stores. appendParams and appendBasicParams only
 * read the stored fields, so the values are fixed after the first getInstance.
 */
package com.zendalia.data.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class CommonInfo {
	private final static Logger log = Logger.getInstance("CommonInfoProducer");

	private static CommonInfo instance = null;

	private Context context = null;
	private String cuid = "";
	private String appId = "";
	private String channelId = "20002a";
	private String osVersion = "";
	private String sdkVersion = "2.1.2";
	private String imei = "";
	private String device = "";
	private String manufacturer;
	private String model;

	private CommonInfo(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Lazily creates the single instance. The Context from the first successful call is kept for
	 * the life of the process, and later arguments are ignored.
	 */
	public static synchronized CommonInfo getInstance(Context context) {
		if (instance == null) {
			instance = new CommonInfo(context);
		}
		return instance;
	}

	/**
	 * Throws SecurityException rather than returning false. When a permission is missing,
	 * createCuid aborts, so init, the constructor and getInstance all throw and instance stays
	 * null for the next attempt.
	 */
	private static void requirePermission(Context context, String permission) {
		if (!hasPermission(context, permission)) {
			throw new SecurityException("Permission Denial: requires permission " + permission);
		}
	}
	
    /**
     * Writes only when WRITE_SETTINGS is granted; otherwise it silently does nothing. Failures are
     * logged, not thrown.
     */
    private void writeSystemSetting(String key, String value) {
        if(hasPermission(context, Manifest.permission.WRITE_SETTINGS)) {
            try {
                Settings.System.putString(context.getContentResolver(), key, value);
            } catch(Exception e) {
                log.error("Settings.System.getString or putString failed", e);
            }
        }
    }
    
    /**
     * Maps a null or empty ANDROID_ID to an empty string, so the concatenation in createCuid never
     * contains the text "null".
     */
    public static String getAndroidId(Context context)
    {
         String androidId = Settings.Secure.getString(context.getContentResolver(),
                                                            Settings.Secure.ANDROID_ID);
         if(TextUtils.isEmpty(androidId)) {
        	 androidId = "";
         }

         return androidId;
    }

	/**
	 * 检查是否有权限
	 */
	private static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * If UTF-8 is reported unsupported, the unencoded string is returned unchanged.
	 */
	private String urlEncode(String content) {
		try {
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 初始化设备信息
	 */
	private synchronized void init() {
		// 获取osVersion
		osVersion = Build.VERSION.RELEASE;
		if(TextUtils.isEmpty(osVersion)) {
			osVersion = "0.0";
		} else {
			osVersion = osVersion.replace("_", "-");
		}

		// 获取IMEI
		imei = readImei();

		// IMEI为空时，传递“0”
		if (TextUtils.isEmpty(imei)) {
			// readImei returns "" for a missing or rejected IMEI; only the field stored here
			// becomes "0".
			imei = "0";
		}

		// 获取机型
		model = Build.MODEL;
		if (TextUtils.isEmpty(model)) {
			model = "NUL";
		} else {
			model = model.replace("_", "-");
		}

		manufacturer = Build.MANUFACTURER;
		if (TextUtils.isEmpty(manufacturer)) {
			manufacturer = "NUL";
		} else {
			manufacturer = manufacturer.replace("_", "-");
		}

		// Underscores were replaced with hyphens above, so "_" stays the only separator in device.
		// For example, manufacturer "A_B" and model "X" give "A-B_X".
		device = manufacturer + "_" + model;

		// 生成cuid
		SharedPreferences preferences = context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		// A cached cuid in private preferences skips createCuid entirely. The permission checks
		// and the lookups in the system setting and backup file therefore run only when the cache
		// is empty.
		String cuidcache = preferences.getString("hj_cuid_cache", "");
		if (!TextUtils.isEmpty(cuidcache)) {
			cuid = cuidcache;
		} else {
			cuid = createCuid();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("hj_cuid_cache", cuid);
			// commit writes synchronously, so the new id is stored before init continues.
			editor.commit();
		}

		// 获取AppId
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					// The meta-data value is read with Bundle.get and toString, so a numeric
					// APP_MONITOR_APPID works as well as a string one.
					Object appIdValue = bundle.get("APP_MONITOR_APPID");
					if (appIdValue != null) {
						appId = appIdValue.toString();
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(appId)) {
			appId = "0000";
		}
	}

	/**
	 * A missing service or any exception from getDeviceId is logged and treated as no IMEI. The
	 * returned value is never null.
	 */
	private String readImei() {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			log.error("Read IMEI failed", e);
		}

		imei = filterImei(imei);
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	/**
	 * Encrypts with the cuid as key through encryptChannel, then URL-encodes the result. If
	 * encryption fails, the plain channel is what gets encoded.
	 */
	private String encodeChannel(String channel) {
		channel = encryptChannel(channel);
		try {
			channel = URLEncoder.encode(channel, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * readLine drops line terminators, so the newlines that Base64.encode inserts every 76
	 * characters vanish before decoding. A missing file, a read error or any decode or decrypt
	 * exception all yield an empty string.
	 */
	private static String readCuidBackup() {
		String cuid = "";
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, "zendalia/.cuid");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			String encoded = sb.toString();
			if (!TextUtils.isEmpty(encoded.trim())) {
				cuid = new String(Crypto.decrypt("stub@2014y03m11d", "stub@2014y03m11d", Base64.decode(encoded.getBytes())));
			}

		} catch (FileNotFoundException e) {
			log.debug("No sdcard backup found!");
		} catch (IOException e) {
			log.error("Read sdcard backup fail!\r\n", e);
		} catch (Exception e) {
			log.error("Decode sdcard backup fail!\r\n", e);
		}

		return cuid;
	}

	/**
	 * imei包含":"时认为是非法的，返回空串
	 */
	private String filterImei(String imei) {
		if (imei != null && imei.contains(":")) {
			return "";
		} else {
			return imei;
		}
	}

	/**
	 * Empty ids are never written. The parent directory is created first, then the file is
	 * overwritten (append is false) with the encrypted, Base64-encoded id.
	 */
	private static void writeCuidBackup(String cuid) {
		if (TextUtils.isEmpty(cuid)) {
			return;
		}

		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, "zendalia/.cuid");

		try {
			File parent = new File(file.getParent());
			parent.mkdirs();

			FileWriter fw = new FileWriter(file, false);
			byte[] enc = Crypto.encrypt("stub@2014y03m11d", "stub@2014y03m11d", cuid.getBytes());

			String encoded = Base64.encode(enc, "utf-8");
			log.debug(">>> Write encoded ：\r\n" + encoded);

			fw.write(encoded);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			log.error("Write sdcard backup fail!\r\n", e);
		} catch (Exception e) {
			log.error("Encode sdcard backup fail!\r\n", e);
		}
	}
	

	/**
	 * 获取appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 将设备信息拼接到同步的url中
	 */
	public String appendParams(String url) {
		// Every value except appId is URL-encoded, and the parameter order is fixed. The appended
		// text starts with "&", so it forms a valid query only if url already has one.
		StringBuffer sb = new StringBuffer();
		sb.append("&cuid=").append(urlEncode(cuid)).append("&svr=").append(urlEncode(sdkVersion)).append("&ovr=").append(urlEncode(osVersion)).append("&device=").append(urlEncode(device)).append("&app_id=").append(appId);
		sb.append("&channel_id=").append(urlEncode(channelId));
		sb.append("&sdk=1");
		return url + new String(sb);
	}

	/**
	 * 获取加密并url编码后的渠道号
	 */
	public String getEncodedChannelId() {
		return encodeChannel(channelId);
	}

	/**
	 * 将设备信息拼接到同步的url中
	 */
	public String appendBasicParams(String url) {
		StringBuffer sb = new StringBuffer();
		// Same as appendParams, but without app_id and channel_id.
		sb.append("&cuid=").append(urlEncode(cuid)).append("&svr=").append(urlEncode(sdkVersion)).append("&ovr=").append(urlEncode(osVersion)).append("&device=").append(urlEncode(device));
		sb.append("&sdk=1");
		return url + new String(sb);
	}
	
	/**
	 * Lookup order is system setting, then backup file, then a new id. A hit in the system setting
	 * is copied to the backup file, and a hit in the backup file is copied to the system setting.
	 * A newly generated id is written to both.
	 */
	public String createCuid(){
		    log.debug("**** createCuid ****");

			requirePermission(context, Manifest.permission.READ_PHONE_STATE);
	        requirePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			String imei = readImei();
			String androidId = getAndroidId(context);
			
			log.debug("imei " + imei);
			log.debug("android id = " + androidId);
			
			String uuid;
			String sysCuid = "";
			try {
				sysCuid = Settings.System.getString(context.getContentResolver(), "com.zendalia.stub.cuid.20140311.v1");
				log.debug("<<< Try to get CUID from sys : " + sysCuid);
			} catch (Exception e) {
				log.error("Settings.System.getString or putString failed", e);
			}
			if(!TextUtils.isEmpty(sysCuid)){
				writeCuidBackup(sysCuid);
				return sysCuid;
			}
			
			uuid = readCuidBackup();
			//如果存在cuid的备份，则写入系统属性，供以后使用
			
			if(!TextUtils.isEmpty(uuid)){
				log.debug("<<< Get CUID from ext : " + uuid);
				writeSystemSetting("com.zendalia.stub.cuid.20140311.v1", uuid);
			}
			
			//如果备份的cuid为空，则重新生成
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
				log.debug("uuid: " + uuid);
				// The new id is the uppercase MD5 hex of IMEI + ANDROID_ID + a random UUID, always
				// 32 characters. The random UUID keeps it distinct even when both device ids are
				// empty.
				uuid = Utils.md5Hex((imei+androidId+uuid).getBytes(), true);
				log.debug("CUID-generated: " + uuid); 
				writeSystemSetting("com.zendalia.stub.cuid.20140311.v1", uuid);
				writeCuidBackup(uuid);   
			}   
			return uuid;
		}    
	public String encryptChannel(String channel) {
		try {
			// cuid serves as the key. The constructor runs init before an instance is returned, so
			// cuid is already set whenever this is called.
			channel = Crypto.encryptText(cuid, channel);
		} catch (Exception e) {
			log.error("encrypt ChannelID error.", e);
		}
		return channel;
	}
}
