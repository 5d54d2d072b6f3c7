package com.evvavik.login.bean;

/**
 * One entry of R.array.areaCode: a region name and its phone prefix.
 */
public class Area {
    private String areaName;
    private String areaCode;

    public Area(String areaName, String areaCode) {
        this.areaName = areaName;
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
