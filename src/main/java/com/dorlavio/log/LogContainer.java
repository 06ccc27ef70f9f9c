/*
 * Holds the three loggers and sets them up from remote configuration. init stores the
 * LogInitConfig values in LogConstantConfig, takes the logger instances, then posts the deployId
 * to the configured host and, on a success code, applies the returned local and remote levels and
 * replaces the set of URIs for visit logging. The static setters change the same logger state
 * later and need init to have run first, since the logger fields are null until then.
 */
package com.dorlavio.log;

import com.dorlavio.log.jfinal.LogConfigController;
import com.dorlavio.log.ru.DataLogger;
import com.dorlavio.log.ru.RuLogger;
import com.dorlavio.log.visit.VisitLogger;
import com.dorlavio.utils.ConstUtils;
import com.dorlavio.utils.HttpRequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogContainer {
    private static RuLogger ruLogger;
    private static DataLogger dataLogger;
    private static VisitLogger visitLogger;

    public static RuLogger getRuLogger() {
        return ruLogger;
    }

    public static DataLogger getDataLogger() {
        return dataLogger;
    }

    public static VisitLogger getVisitLogger() {
        return visitLogger;
    }

    public static void init(LogInitConfig logInitConfig) {
        LogConfigController.setLogInitConfig(logInitConfig);
        LogConstantConfig.deployId = logInitConfig.getDeployId();
        LogConstantConfig.ztfsServiceHost = logInitConfig.getZtfsServiceHost();
        ruLogger = RuLogger.getRuLogger();
        dataLogger = DataLogger.getDataLogger();
        // Loggers are assigned before the request, so the getters work even when the remote fetch
        // fails.
        visitLogger = VisitLogger.getVisitLogger();

        // 获取日志配置信息
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("deployId", LogConstantConfig.deployId);

        StringBuffer sb = new StringBuffer(LogConstantConfig.ztfsServiceHost);
        // The path is appended directly to the host string, so a host ending in a slash yields a
        // double slash.
        sb.append("/ls/slog/service_query_log_cfg");
        String url = sb.toString();

        try {
            String requestStr = HttpRequestService.httpPost(url, paras);
            JSONObject requestJson = new JSONObject(requestStr);
            int returnCode = requestJson.getInt("rc");

            // 获取成功
            if (returnCode == ConstUtils.DEAL_SUCCESS) {
                // serviceRuLogCfg
                if (!requestJson.isNull("serviceRuLogCfg")) {
                    JSONObject obj = requestJson.getJSONObject("serviceRuLogCfg");
                    ruLogger.setLocalLevel(obj.getInt("localLevel"));
                    ruLogger.setRemoteLevel(obj.getInt("remoteLevel"));
                }
                // serviceApiInfos
                if (!requestJson.isNull("serviceApiInfos")) {
                    JSONArray jsonArray = requestJson.getJSONArray("serviceApiInfos");
                    // Cleared before refilling; an entry without api makes getString throw,
                    // leaving the map only partly filled.
                    visitLogger.getUris().clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        addVisitLogUri(jsonArray.getJSONObject(i).getString("api"));
                    }
                }

            }

        } catch (Exception e) {
            // Any network, parse or missing-key failure ends here, leaving whatever was applied
            // before it.
            e.printStackTrace();
        }
    }

    public static void setRuLocalLogLevel(int localLevel) {
        ruLogger.setLocalLevel(localLevel);
    }

    public static void setRuRemoteLogLevel(int remoteLevel) {
        ruLogger.setRemoteLevel(remoteLevel);
    }

    public static void setVisitLogUris(Map<String, String> newUris) {
        Map<String, String> uris = visitLogger.getUris();
        uris.clear();
        // The map is changed in place, so the logger keeps its own map object.
        uris.putAll(newUris);
    }

    public static void addVisitLogUri(String uri) {
        Map<String, String> uris = visitLogger.getUris();
        // URIs are stored as both key and value, so the map acts as a set.
        uris.put(uri, uri);
    }

    public static void removeVisitLogUri(String uri) {
        Map<String, String> uris = visitLogger.getUris();
        uris.remove(uri);
    }
}
