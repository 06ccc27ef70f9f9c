package com.dorlavio.log.ru;

import com.dorlavio.exception.HttpRequestException;
import com.dorlavio.log.LogConstantConfig;
import com.dorlavio.utils.ConstUtils;
import com.dorlavio.utils.HttpRequestService;
import com.dorlavio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@package com.dorlavio.log.ru
 *@filename DataLogger.java
 * 
 * 数据修改记录类；
 * 
 *
 */
public class DataLogger {

	private static DataLogger dataLogger;
	/**
	 * Valid operate codes are 0 to 2; every submit method returns false outside that range.
	 */
	public static int OPERATE_ADD = 0;
	public static int OPERATE_EDIT = 1;
	public static int OPERATE_DEl = 2;
	
	private DataLogger() {
		
	}
	
	public static DataLogger getDataLogger() {
		// Locking on every call keeps creation single even under concurrent first calls, at the
		// cost of a lock per lookup.
		synchronized (DataLogger.class) {
			if (dataLogger == null) {
				dataLogger = new DataLogger();
			}
		}
		
		return dataLogger;
	}
	
	/**
	 * 数据记录接口（异步）；
	 * 
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param tablePK
	 *            表主键id
	 * @param before
	 *            操作前的数据（字段的修改，应该将修改值列出即可，而不是把数据库中的行全部取出），json类型；
	 * @param after
	 *            操作后的数据（字段的修改，应该将修改值列出即可，而不是把数据库中的行全部取出），json类型；
	 *            
	 * @return
	 */
	public boolean subDataChangeLog(int operate, String visitId, String tableName, String tablePK, String before, String after) {
		
		return subDataChangeLog(false, operate, visitId, tableName, tablePK, before, after);
		
	}
	
	
	/**
	 * 数据记录接口；
	 * 
	 * @param isSync   是否同步写入
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param tablePK
	 *            表主键id
	 * @param before
	 *            操作前的数据（字段的修改，应该将修改值列出即可，而不是把数据库中的行全部取出），json类型；
	 * @param after
	 *            操作后的数据（字段的修改，应该将修改值列出即可，而不是把数据库中的行全部取出），json类型；
	 *            
	 * @return
	 */
	public boolean subDataChangeLog(boolean isSync, int operate, String visitId, String tableName, String tablePK, String before, String after) {
		
		// Without a deploy id or service host no request can be addressed, so nothing is sent and
		// false is returned.
		if (Utils.isBlankOrEmpty(LogConstantConfig.deployId) 
				|| Utils.isBlankOrEmpty(LogConstantConfig.ztfsServiceHost)) {
			return false;
		}
		if (operate < OPERATE_ADD || operate > OPERATE_DEl) {
			return false;
		}
		// before and after are not checked and may be null or empty; only the identifying fields
		// are required.
		if (Utils.isBlankOrEmpty(visitId) || Utils.isBlankOrEmpty(tableName) 
										|| Utils.isBlankOrEmpty(tablePK)) {
			return false;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("visitId", visitId);
		paras.put("operate", operate);
		paras.put("deployId", LogConstantConfig.deployId);
		paras.put("tableName", tableName);
		paras.put("tablePK", tablePK);
		paras.put("before", before);
		paras.put("after", after);
		
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		// The _sync endpoint is used when the caller needs the write done on return; otherwise the
		// plain endpoint is used.
		if (isSync) {
			sb.append("/ls/slog/sub_data_ch_log_sync");
		} else {
			sb.append("/ls/slog/sub_data_ch_log");
		}
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			JSONObject requestJson = new JSONObject(requestStr);
			// Success means the response JSON has rc equal to 0; a missing rc or non-JSON body
			// returns false.
			int returnCode = requestJson.getInt("rc");
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return false;
			}
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * 数据状态字段记录接口（异步）；
	 * 
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）  
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param fieldName	
	 * 			  状态字段名
	 * @param tablePK
	 *            表主键id
	 * @param before
	 *            操作前的状态字段值
	 * @param after
	 *            操作后的状态字段值
	 * 
	 * @return
	 */
	public boolean subDataStatusChangeLog(int operate, String visitId, String tableName, 
					String fieldName, String tablePK, int before, int after) {
		
		return subDataStatusChangeLog(false, operate, visitId, tableName, fieldName, tablePK, before, after);
		
	}

	/**
	 * 数据状态字段记录接口；
	 * 
	 * @param isSync   是否同步写入
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）  
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param fieldName	
	 * 			  状态字段名
	 * @param tablePK
	 *            表主键id
	 * @param before
	 *            操作前的状态字段值
	 * @param after
	 *            操作后的状态字段值
	 * 
	 * @return
	 */
	public boolean subDataStatusChangeLog(boolean isSync, int operate, String visitId, String tableName, 
					String fieldName, String tablePK, int before, int after) {
		
		if (Utils.isBlankOrEmpty(LogConstantConfig.deployId) 
				|| Utils.isBlankOrEmpty(LogConstantConfig.ztfsServiceHost)) {
			return false;
		}
		if (operate < OPERATE_ADD || operate > OPERATE_DEl) {
			return false;
		}
		// fieldName is not checked and is sent as given, even when null or blank.
		if (Utils.isBlankOrEmpty(visitId) || Utils.isBlankOrEmpty(tableName) 
											|| Utils.isBlankOrEmpty(tablePK)) {
			return false;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("visitId", visitId);
		paras.put("operate", operate);
		paras.put("deployId", LogConstantConfig.deployId);
		paras.put("tableName", tableName);
		paras.put("fieldName", fieldName);
		paras.put("tablePK", tablePK);
		// The status values are ints and are sent as numbers, unlike the string payloads of
		// subDataChangeLog.
		paras.put("before", before);
		paras.put("after", after);
		
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		if (isSync) {
			sb.append("/ls/slog/sub_data_status_ch_log_sync");
		} else {
			sb.append("/ls/slog/sub_data_status_ch_log");
		}
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			JSONObject requestJson = new JSONObject(requestStr);
			int returnCode = requestJson.getInt("rc");
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return false;
			}
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
		
	
	
	/**
	 * 批量数据记录接口（异步）；
	 * 
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param valueSql
	 *            value的内容（修改操作需要带上字段名，如name = \"\", phone = \"\"）
	 * @param conSql
	 *            条件字段tablePK的数值字符串
	 *            
	 * @return
	 */
	public boolean subDataBatChangeLog(int operate, String visitId, String tableName, String valueSql, String conSql) {
		
		return subDataBatChangeLog(false, operate, visitId, tableName, valueSql, conSql);
		
	}
	
	
	
	/**
	 * 批量数据记录接口；
	 * 
	 * @param isSync
	 *            是否同步写入
	 * @param operate
	 *            操作方式（0-添加，1-编辑，2-删除）
	 * @param visitId
	 *            访问id
	 * @param tableName
	 *            表名
	 * @param valueSql
	 *            value的内容（修改操作需要带上字段名，如name = \"\", phone = \"\"）
	 * @param conSql
	 *            条件字段tablePK的数值字符串
	 *            
	 * @return
	 */
	public boolean subDataBatChangeLog(boolean isSync, int operate, String visitId, String tableName, String valueSql, String conSql) {
		
		if (Utils.isBlankOrEmpty(LogConstantConfig.deployId) 
				|| Utils.isBlankOrEmpty(LogConstantConfig.ztfsServiceHost)) {
			return false;
		}
		if (operate < OPERATE_ADD || operate > OPERATE_DEl) {
			return false;
		}
		// valueSql and conSql are sent unchecked, so either may be null or empty.
		if (Utils.isBlankOrEmpty(visitId) || Utils.isBlankOrEmpty(tableName)) {
			return false;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("visitId", visitId);
		paras.put("operate", operate);
		paras.put("deployId", LogConstantConfig.deployId);
		paras.put("tableName", tableName);
		paras.put("conSql", conSql);
		paras.put("valueSql", valueSql);
		
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		if (isSync) {
			sb.append("/ls/slog/sub_data_bat_ch_log_sync");
		} else {
			sb.append("/ls/slog/sub_data_bat_ch_log");
		}
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			JSONObject requestJson = new JSONObject(requestStr);
			int returnCode = requestJson.getInt("rc");
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return false;
			}
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
}
