/*
 * Initialises LogContainer three times against the recorder. Each time it checks what the config
 * answer does to the RuLogger's local and remote levels and to the visit logger's URI set. The
 * first answer sets them, and a second with rc 0 replaces them, URIs added by hand included. One
 * with a nonzero rc leaves them as they were.
 */
package com.dorlavio.log;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.log.ru.RuLogger;

public class LogContainerTest {

	private static final String CFG = "/ls/slog/service_query_log_cfg";

	@Test
	public void initAppliesTheServiceConfigurationAndKeepsItOnAnError() throws Exception {
		LogServiceRecorder.initLogContainer("deploy-A",
				"{\"rc\":0,\"serviceRuLogCfg\":{\"localLevel\":2,\"remoteLevel\":5},"
						+ "\"serviceApiInfos\":[{\"api\":\"/a/one\"},{\"api\":\"/a/two\"}]}");
		RuLogger ruLogger = LogContainer.getRuLogger();
		// Local level 2 in the answer shows as LOCAL_LOG_INFO here, and 3 as LOCAL_LOG_DEBUG after
		// the second init.
		assertEquals(RuLogger.LOCAL_LOG_INFO, ruLogger.getLocalLevel());
		assertEquals(5, ruLogger.getRemoteLevel());
		assertEquals(new HashSet<String>(Arrays.asList("/a/one", "/a/two")),
				LogContainer.getVisitLogger().getUris().keySet());

		// a new list replaces the URIs, including those added by hand
		LogContainer.addVisitLogUri("/by/hand");
		LogServiceRecorder.answer(CFG, "{\"rc\":0,\"serviceRuLogCfg\":{\"localLevel\":3,\"remoteLevel\":9},"
				+ "\"serviceApiInfos\":[{\"api\":\"/a/three\"}]}");
		LogContainer.init(LogServiceRecorder.logInitConfig("deploy-A"));
		assertEquals("deploy-A", LogServiceRecorder.last(CFG).form.get("deployId"));
		// ruLogger was fetched before this init yet shows the new levels, so init changes the
		// existing logger instead of swapping in a new one.
		assertEquals(RuLogger.LOCAL_LOG_DEBUG, ruLogger.getLocalLevel());
		assertEquals(9, ruLogger.getRemoteLevel());
		Set<String> uris = LogContainer.getVisitLogger().getUris().keySet();
		assertEquals(Collections.singleton("/a/three"), uris);

		// a nonzero rc keeps the current levels and URIs
		LogServiceRecorder.answer(CFG, "{\"rc\":-2,\"serviceRuLogCfg\":{\"localLevel\":0,\"remoteLevel\":0},"
				+ "\"serviceApiInfos\":[]}");
		LogContainer.init(LogServiceRecorder.logInitConfig("deploy-A"));
		assertEquals(RuLogger.LOCAL_LOG_DEBUG, ruLogger.getLocalLevel());
		assertEquals(9, ruLogger.getRemoteLevel());
		assertEquals(Collections.singleton("/a/three"), uris);
	}
}
