/*
 * Holds game settings as plain strings and converts them to and from JSON with Gson. Gson uses the
 * field names as JSON keys, so incoming keys must match them exactly, including the case of
 * UIVersionName and ENV; renaming a field changes the JSON format.
 */
package com.evvavik.config;

import com.google.gson.Gson;

public class PGGameInfo {
    private String gameName;
    private String UIVersionName;
    private String controlVersionName;
    private String channelName;
    private String ENV;
    /**
     * toString prints this field under the label locate, not serverArea.
     */
    private String serverArea;
    private String platform;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getUIVersionName() {
        return UIVersionName;
    }

    public void setUIVersionName(String uiVersionName) {
        UIVersionName = uiVersionName;
    }

    public String getControlVersionName() {
        return controlVersionName;
    }

    public void setControlVersionName(String controlVersionName) {
        this.controlVersionName = controlVersionName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getENV() {
        return ENV;
    }

    public void setENV(String ENV) {
        this.ENV = ENV;
    }

    public String getServerArea() {
        return serverArea;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "PGGameInfo{" +
                "gameName='" + gameName + '\'' +
                ", UIVersionName='" + UIVersionName + '\'' +
                ", controlVersionName='" + controlVersionName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", ENV='" + ENV + '\'' +
                ", locate='" + serverArea + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    /**
     * Builds a new Gson on each call; keys missing from the JSON leave fields null, unknown keys
     * are ignored, and malformed JSON throws JsonSyntaxException.
     */
    public static PGGameInfo Parse(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PGGameInfo.class);
    }

    /**
     * Null fields are left out of the output, since Gson skips nulls by default.
     */
    public static String ToJson(PGGameInfo gameInfo) {
        Gson gson = new Gson();
        return gson.toJson(gameInfo, PGGameInfo.class);
    }


}
