/*
 * Reads channel settings from the app's manifest meta-data and reports a fee event with them. Each
 * getter falls back to a default when its key is absent, so syncFeeInfo always has values to join.
 * The request itself runs on a background thread, so syncFeeInfo returns before any network work.
 */
package com.zenrilia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenrilia.util.Utils;

public class ChannelReg {
	/**
	 * Returns null when the key is missing or any lookup step throws, including when the package
	 * has no meta-data bundle.
	 */
	private String getMetaData(Context context, String key){
		String value = null;
		try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object temp = ai.metaData.get(key);
	            if (temp != null) {
	                value = temp.toString();
	            }
	    } catch (Exception e) {}
	    return value;
	}
	
	public String getGameCid(Context context){
		String cid = getMetaData(context, "gamecid");
		if(cid == null){
			cid = "0";
		}
		return cid;
	}
	
	public String getGameStart(Context context){
		String start = getMetaData(context, "gamestart");
		if(start == null){
			start = "0";
		}
		return start;
	}

	public String getGameSubCid(Context context){
		String subcid = getMetaData(context, "gamesubcid");
		if(subcid == null){
			subcid = "0";
		}
		return subcid;
	}

	public String getGameUrl(Context context){
		String url = getMetaData(context, "gameurl");
		if(url == null){
			// Used as the request base when no gameurl entry is set.
			url = "C_001";
		}
		return url;
	}
    
	public void syncFeeInfo(Context context, String feeCode, String pCode){
      String url = getGameUrl(context);
      String cid = getGameCid(context);
      String subcid = getGameSubCid(context);
      String requrl = url + "?pcode=" + pCode + "&cid=" + cid + "&subcid=" + subcid + "&feecode=" + feeCode;
      Utils.updateAppStatus(requrl);
    }
}
