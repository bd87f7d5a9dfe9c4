/*
 * Serializable bean describing one app entry: identifier, name, package name, description,
 * download address, launch type, and start and end times, all held as strings. Getters and setters
 * only store and return values. Nothing parses the times or checks the address or launch type, so
 * callers must convert and validate them.
 */
package com.pelverix.model;

import java.io.Serializable;

/***
 * APP应用
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
     * 应用ID
     */
    private String ID;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * Assigned by setPackageName without checks, so a null or empty package name is stored as
     * given.
     */
    private String PackageName;

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    /**
     * 应用描述
     */
    private String appDesc;

    /**
     * 下载地址
     */
    private String downUrl;

    /**
     * 启动类型
     */
    private String LaunchType;


    /**
     * Kept as a String rather than a number, and no format is fixed here. Comparing it with the
     * current time requires the caller to parse it.
     */
    private String StartTime;


    /**
     * Same as StartTime: a raw string. Nothing ensures it falls after StartTime.
     */
    private String EndTime;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getLaunchType() {
        return LaunchType;
    }

    public void setLaunchType(String launchType) {
        LaunchType = launchType;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    /**
     * Static accessor for the fixed serialization version shared by every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
