package com.dorlavio.log.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.log.LogContainer;

public class RuLoggerTest {

	private RuLogger ruLogger;

	@Before
	public void init() throws Exception {
		LogServiceRecorder.initLogContainer("deploy-R", "{\"rc\":0}");
		ruLogger = LogContainer.getRuLogger();
		ruLogger.setRemoteLevel(RuLogger.REMOTE_LOG_INFO1);
	}

	@Test
	public void levelsInsideTheRemoteLevelArePostedToTheirEndpoint() {
		assertTrue(ruLogger.warn(RuLogger.REMOTE_LOG_WARN2, "v-1", "disk almost full"));
		Map<String, String> form = LogServiceRecorder.last("/ls/slog/sub_run_warn_log").form;
		assertEquals("2", form.get("level"));
		assertEquals("v-1", form.get("visitId"));
		assertEquals("disk almost full", form.get("content"));
		assertEquals("deploy-R", form.get("deployId"));

		assertTrue(ruLogger.error("v-2", "failed"));
		assertEquals("0", LogServiceRecorder.last("/ls/slog/sub_run_error_log").form.get("level"));
		assertTrue(ruLogger.info("v-3", "started"));
		assertEquals("4", LogServiceRecorder.last("/ls/slog/sub_run_info_log").form.get("level"));
		assertEquals(3, LogServiceRecorder.requests().size());
	}

	@Test
	public void levelsAboveTheRemoteLevelAreNotSent() {
		assertTrue(ruLogger.info(RuLogger.REMOTE_LOG_INFO2, "v-1", "detail"));
		assertTrue(ruLogger.debug("v-1", "detail"));
		assertEquals(0, LogServiceRecorder.requests().size());
	}

	@Test
	public void anErrorAnswerReturnsFalse() {
		LogServiceRecorder.rc = -2;
		assertFalse(ruLogger.error("v-1", "failed"));
		LogServiceRecorder.answer("/ls/slog/sub_run_error_log", "busy");
		assertFalse(ruLogger.error("v-1", "failed"));
	}

	@Test
	public void localLevel() {
		ruLogger.setLocalLevel(RuLogger.LOCAL_LOG_DEBUG);
		assertEquals(RuLogger.LOCAL_LOG_DEBUG, ruLogger.getLocalLevel());
		ruLogger.setLocalLevel(42);
		assertEquals(RuLogger.LOCAL_LOG_ERROR, ruLogger.getLocalLevel());
	}
}
