/*
 * Contract for sending an HTTP request to a named remote method, with results passed back through
 * the given Handler; its variants take name-value pairs, maps, or an update check.
 */
package com.garlalor.ygrz.net;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface NetHttpInterface {
	public  void commonHttpCilent(Handler handler,Context context,String remoteMehod,List<NameValuePair> params);
	public  void commonHttpCilentForMap(Handler handler,Context context,String remoteMehod,List<Map> params);
	public  void checkUpdateHttpCilent(Handler handler,Context context,String remoteMehod,List<NameValuePair> params);

}
