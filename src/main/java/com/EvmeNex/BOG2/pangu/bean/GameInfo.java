package com.EvmeNex.BOG2.pangu.bean;

import com.evvavik.config.PGGameInfo;

/**
 * The game parameters Unity sends to setSDKParams as JSON. The fields, and so the JSON keys, are
 * those of the SDK's PGGameInfo.
 */
public class GameInfo extends PGGameInfo {
}
