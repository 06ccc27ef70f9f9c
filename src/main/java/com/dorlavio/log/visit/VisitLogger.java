/*
 * Talks to a remote log service over form-encoded HTTP POST: createVisitId and updateVisitId ask
 * it for a visit id, and subVisitLog sends one visit record, all built from the host and deploy id
 * held in LogConstantConfig. Each reply is parsed as JSON and its rc compared with
 * ConstUtils.DEAL_SUCCESS. Failures come back as null or false with the stack trace printed, never
 * as thrown exceptions. subVisitLog only sends for URIs that callers have put into the map
 * returned by getUris, so that map acts as a filter shared by every user of the single instance.
 */
package com.dorlavio.log.visit;

import com.dorlavio.exception.HttpRequestException;
import com.dorlavio.log.LogConstantConfig;
import com.dorlavio.utils.ConstUtils;
import com.dorlavio.utils.HttpRequestService;
import com.dorlavio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitLogger {

	/**
	 * Private, so the only instance is the one created by getVisitLogger.
	 */
	private VisitLogger() {

	}

	private static VisitLogger visitLogger;

	public static VisitLogger getVisitLogger() {
		// The null check and creation happen under the class lock, so two threads cannot each
		// create an instance.
		synchronized (VisitLogger.class) {
			if (visitLogger == null) {
				visitLogger = new VisitLogger();
			}
		}
		return visitLogger;
	}

	/**
	 * Handed out directly by getUris, so callers fill it in place; a URI mapped to a null value
	 * counts the same as a missing one.
	 */
	private Map<String, String> uris = new HashMap<String, String>();

	public Map<String, String> getUris() {
		return uris;
	}

	/**
	 * Returns null when the service answers with a nonzero rc or no JSON, or the request fails, so
	 * callers must check for null.
	 */
	public String createVisitId(String appId, String userId) {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("appId", appId);
		paras.put("userId", userId);
		paras.put("deployId", LogConstantConfig.deployId);
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		sb.append("/ls/slog/assigned_visit_id");
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			// An empty reply body, which httpPost returns when the response has no entity, makes
			// this throw JSONException and so yields null.
			JSONObject requestJson = new JSONObject(requestStr);
			// A reply without rc also throws JSONException here and ends in the catch below.
			int returnCode = requestJson.getInt("rc");
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return null;
			}
			return requestJson.getString("visitId");
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String updateVisitId(String appId, String userId, String id) {
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("appId", appId);
		paras.put("userId", userId);
		// Sends the existing id, and the reply is read the same way as in createVisitId, returning
		// the service's visitId.
		paras.put("id", id);
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		sb.append("/ls/slog/update_visit_id");
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			JSONObject requestJson = new JSONObject(requestStr);
			int returnCode = requestJson.getInt("rc");
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return null;
			}
			return requestJson.getString("visitId");
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean subVisitLog(String visitId, String params, String result,
			String uri) {
		// If either config value is blank, no request is made and false is returned.
		if (Utils.isBlankOrEmpty(LogConstantConfig.deployId)
				|| Utils.isBlankOrEmpty(LogConstantConfig.ztfsServiceHost)) {
			return false;
		}
		// URIs not registered in uris are dropped without a request.
		if (uris.get(uri) == null) {
			return false;
		}
		Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("visitId", visitId);
		paras.put("params", params);
		paras.put("result", result);
		paras.put("uri", uri);
		paras.put("deployId", LogConstantConfig.deployId);
		StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
		sb.append("/ls/slog/sub_visit_log");
		String url = sb.toString();
		try {
			String requestStr = HttpRequestService.httpPost(url, paras);
			JSONObject requestJson = new JSONObject(requestStr);
			int returnCode = requestJson.getInt("rc");
			// True only when rc equals DEAL_SUCCESS, which is 0.
			if (returnCode != ConstUtils.DEAL_SUCCESS) {
				return false;
			} else {
				return true;
			}
		} catch (HttpRequestException | JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
