package com.dorlavio.log.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.log.LogContainer;

public class VisitLoggerTest {

	private VisitLogger visitLogger;

	@Before
	public void init() throws Exception {
		LogServiceRecorder.initLogContainer("deploy-V", "{\"rc\":0}");
		visitLogger = LogContainer.getVisitLogger();
	}

	@Test
	public void visitIdsComeFromTheService() {
		LogServiceRecorder.answer("/ls/slog/assigned_visit_id", "{\"rc\":0,\"visitId\":\"V-100\"}");
		assertEquals("V-100", visitLogger.createVisitId("app-1", "user-1"));
		Map<String, String> form = LogServiceRecorder.last("/ls/slog/assigned_visit_id").form;
		assertEquals("app-1", form.get("appId"));
		assertEquals("user-1", form.get("userId"));
		assertEquals("deploy-V", form.get("deployId"));

		LogServiceRecorder.answer("/ls/slog/update_visit_id", "{\"rc\":0,\"visitId\":\"V-100\"}");
		assertEquals("V-100", visitLogger.updateVisitId("app-1", "user-2", "V-100"));
		assertEquals("V-100", LogServiceRecorder.last("/ls/slog/update_visit_id").form.get("id"));

		LogServiceRecorder.answer("/ls/slog/assigned_visit_id", "{\"rc\":-2}");
		assertNull(visitLogger.createVisitId("app-1", "user-1"));
		LogServiceRecorder.answer("/ls/slog/assigned_visit_id", "busy");
		assertNull(visitLogger.createVisitId("app-1", "user-1"));
	}

	@Test
	public void onlyRegisteredUrisGetAVisitLog() {
		LogContainer.addVisitLogUri("/article/save");
		assertTrue(visitLogger.subVisitLog("V-1", "{title=t}", "{\"ok\":1}", "/article/save"));
		Map<String, String> form = LogServiceRecorder.last("/ls/slog/sub_visit_log").form;
		assertEquals("V-1", form.get("visitId"));
		assertEquals("{title=t}", form.get("params"));
		assertEquals("{\"ok\":1}", form.get("result"));
		assertEquals("/article/save", form.get("uri"));
		assertEquals("deploy-V", form.get("deployId"));

		LogContainer.removeVisitLogUri("/article/save");
		assertFalse(visitLogger.subVisitLog("V-1", "{}", "", "/article/save"));
		assertFalse(visitLogger.subVisitLog("V-1", "{}", "", "/article/list"));
		assertEquals(1, LogServiceRecorder.requests().size());

		LogContainer.addVisitLogUri("/article/save");
		LogServiceRecorder.answer("/ls/slog/sub_visit_log", "busy");
		assertFalse(visitLogger.subVisitLog("V-1", "{}", "", "/article/save"));
	}
}
