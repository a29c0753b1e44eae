/*
 * Plain field holder for one installed package, filled in by Utils.getInstalledApps.
 */
package com.zendalia.data.installapp;

/**
 * 已安装应用信息
 */
public class AppInfo {
	public boolean isSystemApp;
	public int versionCode;
	public String versionName;
	public String packageName;
	public String appName;
	public String signatureMd5;
}
