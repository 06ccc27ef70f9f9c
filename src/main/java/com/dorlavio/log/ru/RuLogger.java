/*
 * Logs messages locally through a log4j logger and, when a message's remote level is within the
 * configured remote threshold, also posts it to a remote log service. Local and remote levels use
 * separate scales. Local 0 to 3 maps onto log4j ERROR, WARN, INFO and DEBUG. Remote levels 0 to 9
 * rank error, three warn, three info and three debug grades, and lower numbers mean more
 * important. The debug, info and warn methods that take a level forward it only when it lies
 * inside their own band, while the two-argument forms use the first grade of each band. Callers
 * share one instance obtained through getRuLogger.
 */
package com.dorlavio.log.ru;

import com.dorlavio.exception.HttpRequestException;
import com.dorlavio.log.LogConstantConfig;
import com.dorlavio.utils.ConstUtils;
import com.dorlavio.utils.HttpRequestService;
import com.dorlavio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@package com.dorlavio.log.ru
 *@filename RuLogger.java
 * 
 * 错误日志，工作日志记录器；
 * 
 *
 */
public class RuLogger {

	/*
	 * 本日志工具提供debug、info、warn、error四类日志接口；
	 * 本地日志写入log4j，达到异地记录等级的日志再提交到日志服务；
	 * 
	 */
	
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Remote threshold: levels greater than this are not sent. It defaults to 0, so only errors go
	 * remote until it is set.
	 */
	private int remoteLevel;		// 异地日志记录等级；
	
	private static RuLogger ruLogger;
	// 日志记录中信息优先级：error > warn (w1 > w2 > w3) >  info (i1 > i2 > i3) > debug (d1 > d2 > d3)；
	
	public static int LOCAL_LOG_ERROR = 0;
	public static int LOCAL_LOG_WARN = 1;
	public static int LOCAL_LOG_INFO = 2;
	public static int LOCAL_LOG_DEBUG = 3;
	
	
	public static int REMOTE_LOG_ERROR = 0;
	public static int REMOTE_LOG_WARN1 = 1;
	public static int REMOTE_LOG_WARN2 = 2;
	public static int REMOTE_LOG_WARN3 = 3;
	public static int REMOTE_LOG_INFO1 = 4;
	public static int REMOTE_LOG_INFO2 = 5;
	public static int REMOTE_LOG_INFO3 = 6;
	public static int REMOTE_LOG_DEBUG1 = 7;
	public static int REMOTE_LOG_DEBUG2 = 8;
	public static int REMOTE_LOG_DEBUG3 = 9;

	
	private RuLogger() {
		
	}
	
	public static RuLogger getRuLogger() {
		// Locking on the class makes concurrent first calls create just one instance.
		synchronized (RuLogger.class) {
			if (ruLogger == null) {
				ruLogger = new RuLogger();
			}
		}
		
		return ruLogger;
	}

	/**
	 * 设置异地日志记录等级；
	 * 
	 * @param remoteLevel
	 */
	public void setRemoteLevel(int remoteLevel) {
		this.remoteLevel = remoteLevel;
	}
	
	/**
	 * 获取当前异地日志记录等级；
	 * 
	 * @return
	 */
	public int getRemoteLevel() {
		return remoteLevel;
	}
	
	/**
	 * 设置本地日志记录等级；
	 * 
	 * @param localLevel
	 */
	public void setLocalLevel(int localLevel) {
		// Any other input, including LOCAL_LOG_ERROR, falls back to ERROR.
		if (localLevel == LOCAL_LOG_DEBUG) {
			// Level.toLevel with the int constant returns the matching log4j level, so
			// LOCAL_LOG_DEBUG (3) becomes DEBUG.
			logger.setLevel(Level.toLevel(Level.DEBUG_INT));
		} else if (localLevel == LOCAL_LOG_INFO) {
			logger.setLevel(Level.toLevel(Level.INFO_INT));
		} else if (localLevel == LOCAL_LOG_WARN) {
			logger.setLevel(Level.toLevel(Level.WARN_INT));
		} else {
			logger.setLevel(Level.toLevel(Level.ERROR_INT));
		}
	}
	
	/**
	 * 获取当前本地日志记录等级；
	 * 
	 * @return
	 */
	public int getLocalLevel() {
		// Uses the effective level, which is inherited from parent loggers when none was set here;
		// any level other than DEBUG, INFO or WARN, such as TRACE or FATAL, reports as
		// LOCAL_LOG_ERROR.
		int level = logger.getEffectiveLevel().toInt();
		if (level == Level.DEBUG_INT) {
			return LOCAL_LOG_DEBUG;
		}
		if (level == Level.INFO_INT) {
			return LOCAL_LOG_INFO;
		}
		if (level == Level.WARN_INT) {
			return LOCAL_LOG_WARN;
		}
		return LOCAL_LOG_ERROR;
	}
	
	
	/**
	 *  调试日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean debug(int level, String visitId, String content) {
		// The local write always happens, and log4j drops it when it is below the logger's level,
		// regardless of the remote decision.
		logger.debug(content);
		// A level outside the debug band, for example 4, is logged locally only and returns false
		// without reaching the remote service.
		if (level >= REMOTE_LOG_DEBUG1 && level <= REMOTE_LOG_DEBUG3) {
			return subRemoteLog(level, visitId, content);
		}
		
		return false;
	}
	
	/**
	 *  信息日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean info(int level, String visitId, String content) {
		logger.info(content);
		if (level >= REMOTE_LOG_INFO1 && level <= REMOTE_LOG_INFO3) {
			return subRemoteLog(level, visitId, content);
		}
		
		return false;
	}
	
	/**
	 *  警告日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean warn(int level, String visitId, String content) {
		logger.warn(content);
		if (level >= REMOTE_LOG_WARN1 && level <= REMOTE_LOG_WARN3) {
			return subRemoteLog(level, visitId, content);
		}
		
		return false;
	}
	
	/**
	 *  级别1级调试日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean debug(String visitId, String content) {
		logger.debug(content);
		return subRemoteLog(REMOTE_LOG_DEBUG1, visitId, content);
	}
	
	/**
	 *  级别1级信息日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean info(String visitId, String content) {
		logger.info(content);
		return subRemoteLog(REMOTE_LOG_INFO1, visitId, content);
	}
	
	/**
	 *  级别1级警告日志方法；
	 * 
	 * @param visitId
	 * @param content
	 * @return		是否记录异地日志
	 */
	public boolean warn(String visitId, String content) {
		logger.warn(content);
		return subRemoteLog(REMOTE_LOG_WARN1, visitId, content);
	}
	
	/**
	 * 错误log日志方法；
	 * 
	 * @param visitId
	 * @param content
	 */
	public boolean error(String visitId, String content) {
		logger.error(content);
		// Errors use level 0, which is never above a non-negative threshold, so they are posted
		// whenever the service is configured.
		return subRemoteLog(REMOTE_LOG_ERROR, visitId, content);
	}
	
	
	/**
	 *  异地log日志,工作日志，错误日志记录接口；
	 * 
	 * @param level
	 * 			日志级别（0-错误日志，1~3-警告日志，4~6-信息日志，7~9-调试日志）
	 * @param visitId
	 *            访问id
	 * @param content
	 *            日志内容;
	 * 
	 * @return
	 */
	private boolean subRemoteLog(int level, String visitId, String content) {
		// Levels beyond the threshold count as handled: with remoteLevel 3, an info level 4
		// returns true without posting.
		if (level > remoteLevel) {
			return true;
		}
		// Without a deploy id or service host, nothing can be posted.
		if (Utils.isBlankOrEmpty(LogConstantConfig.deployId) 
				|| Utils.isBlankOrEmpty(LogConstantConfig.ztfsServiceHost)) {
			return false;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("level", level);
		paras.put("visitId", visitId);
		paras.put("content", content);
		paras.put("deployId", LogConstantConfig.deployId);
		
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		sb.append("/ls/slog/");
		// Each band selects its own endpoint; negative or above-9 levels that pass the threshold
		// check return false.
		if (level == REMOTE_LOG_ERROR) {
			sb.append("sub_run_error_log");
		} else if (level >= REMOTE_LOG_WARN1 && level <= REMOTE_LOG_WARN3) {
			sb.append("sub_run_warn_log");
		} else if (level >= REMOTE_LOG_INFO1 && level <= REMOTE_LOG_INFO3) {
			sb.append("sub_run_info_log");
		} else if (level >= REMOTE_LOG_DEBUG1 && level <= REMOTE_LOG_DEBUG3) {
			sb.append("sub_run_debug_log");
		} else {
			return false;
		}
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			// Success means the response JSON carries rc equal to ConstUtils.DEAL_SUCCESS; a
			// missing rc or non-JSON body throws JSONException and returns false.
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
