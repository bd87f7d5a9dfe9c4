/*
 * Serializable configuration made of a domain, a download link prefix, a download settings string,
 * a version, an OPDS host:path string and the last sync time. getNewInstance builds the default
 * instance, with version 0 and last sync 0 next to fixed domain, download settings and prefix
 * strings.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// 域名
	private String domain;
	private String downloadurlprefix;// 下载地址的前缀
	private String downloadingInfo;// 最大X任务同时运行，最大下载任务数X，任务初始化X
	private int ver;// 配置的版本索引
	private String OPDSInfo;// opds服务器的链接 host:path
	/**
	 * Starts at 0 both here and in getNewInstance, so a fresh config holds no earlier sync time.
	 */
	private long lastUpdateTime = 0;// 上一次同步到数据的时间

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDownloadurlprefix() {
		return downloadurlprefix;
	}

	public void setDownloadurlprefix(String downloadurlprefix) {
		this.downloadurlprefix = downloadurlprefix;
	}

	public String getDownloadingInfo() {
		return downloadingInfo;
	}

	public void setDownloadingInfo(String downloadingInfo) {
		this.downloadingInfo = downloadingInfo;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getOPDSInfo() {
		return OPDSInfo;
	}

	public void setOPDSInfo(String oPDSInfo) {
		OPDSInfo = oPDSInfo;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * 返回该类的一个新实例
	 */
	public static ConfigInfo getNewInstance() {
		ConfigInfo configInfo = new ConfigInfo();
		configInfo.setDomain("bookapp.example");
		configInfo.setLastUpdateTime(0);
		configInfo.setVer(0);
		// Kept as one colon-separated string in the layout named on the downloadingInfo field;
		// nothing in this class parses it.
		configInfo.setDownloadingInfo("5:2:2");
		// The prefix string is stored verbatim, and this class never splits or checks it.
		configInfo
				.setDownloadurlprefix("d:50;r81;r46;r25;r56;r26;d:50");
		return configInfo;
	}
}
