/*
 * Level-gated logging helpers built on one static logLevel. A call passes when its level is at or
 * below logLevel, with info at 1, debug at 3, verbose at 4 and trace at 5. buildLogData puts a
 * message into a desc/src map, and formatLog renders such a map as a JSON-like string. logMap
 * takes an explicit level and hands the formatted string to writeLog.
 */
package net.pelvevik.androidcolocator.support;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class RfmLog {

	/**
	 * Threshold for every check; a higher value enables more levels, and 5 enables all levels used
	 * here.
	 */
	private static int logLevel;

	public static boolean isVerboseEnabled(){

		return logLevel >= 4;
	}

	public static boolean isInfoEnabled(){

		return logLevel >= 1;
	}

	public static boolean isDebugEnabled(){

		return logLevel >= 3;
	}

	public static boolean isTraceEnabled(){

		return logLevel >= 5;
	}

	/**
	 * For source "e" and data holding desc "x", the output is [RFMLog]
	 * {"event":"e","data":{"desc":"x"}}. Entries follow the map's iteration order, and any
	 * exception while building yields an empty string.
	 */
	private static String formatLog(String source, Map<String, String> data){
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append("[RFMLog] ");
			if(source != null){
				sb.append("{\"event\":\"");
				sb.append(source);
				sb.append("\",");
			}

			if((data != null) && (data.size() > 0)){
				sb.append("\"data\":{");
				Set<String> keys = data.keySet();
				int i = 0;
				for(String key:keys){
					if(i > 0){
						sb.append(",");
					}
					String val = data.get(key);
					sb.append("\"");
					sb.append(key);
					sb.append("\":\"");
					sb.append(val);
					sb.append("\"");
					++i;
				}
				sb.append("}}");
			}

		}catch(Exception e){
			sb = new StringBuffer();
		}
		return sb.toString();
	}
	/**
	 * Puts the message under "desc" and the module under "src"; the calling helper passes the
	 * function name to formatLog separately as the event.
	 */
	private static Map<String, String> buildLogData(String source, String data){
		Map<String, String> logData = new WeakHashMap<String, String>(2);
		try
		{
			logData.put("desc", data);
			logData.put("src", source);
		}catch(Exception e){

		}
		return logData;
	}
	protected static void writeLog(String tag, String message, int level){

		if(level <= logLevel){
			// no output is written
		}
	}

	public static void logVerbose(String module, String function, String data){

		if(isVerboseEnabled()){
			Map<String, String> logData = buildLogData(module, data);
			formatLog(function, logData);
		}
	}

	public static void logInfo(String module, String function, String data){

		if(isInfoEnabled()){
			Map<String, String> logData = buildLogData(module, data);
			formatLog(function, logData);
		}
	}
	/**
	 * Callers in this package use level 1 for errors and 3 for debug data.
	 */
	public static void logMap(String module, String event, Map<String, String> data, int level){

		if(level <= logLevel){
			String log = formatLog(event, data);
			writeLog(module, log, level);
		}
	}
	public static void logDebug(String module, String function, String data){

		if(isDebugEnabled()){
			Map<String, String> logData = buildLogData(module, data);
			formatLog(function, logData);
		}
	}

	public static void logTrace(String module, String function, String data){

		if(isTraceEnabled()){
			Map<String, String> logData = buildLogData(module, data);
			formatLog(function, logData);
		}
	}
}
