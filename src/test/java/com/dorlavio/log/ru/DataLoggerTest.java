/*
 * Calls each of DataLogger's three log kinds (change, status change and batch change) in plain and
 * sync form, and checks the endpoint and form fields each one posts. It then covers the cases that
 * send nothing and those that report failure. Each test starts from a freshly initialised
 * LogContainer with deployId deploy-D and a config answer holding only rc 0.
 */
package com.dorlavio.log.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.log.LogConstantConfig;
import com.dorlavio.log.LogContainer;

public class DataLoggerTest {

	private DataLogger dataLogger;

	@Before
	public void init() throws Exception {
		LogServiceRecorder.initLogContainer("deploy-D", "{\"rc\":0}");
		dataLogger = LogContainer.getDataLogger();
	}

	@Test
	public void eachKindPostsToItsAsyncOrSyncEndpoint() {
		// The plain form posts to the endpoint without the _sync suffix; a leading true selects
		// the _sync one. OPERATE_EDIT is sent as 1, OPERATE_ADD as 0 and OPERATE_DEl as 2.
		assertTrue(dataLogger.subDataChangeLog(DataLogger.OPERATE_EDIT, "v-1", "tb_article", "id", "{\"a\":1}", "{\"a\":2}"));
		Map<String, String> form = LogServiceRecorder.last("/ls/slog/sub_data_ch_log").form;
		assertEquals("v-1", form.get("visitId"));
		assertEquals("1", form.get("operate"));
		assertEquals("deploy-D", form.get("deployId"));
		assertEquals("tb_article", form.get("tableName"));
		assertEquals("id", form.get("tablePK"));
		assertEquals("{\"a\":1}", form.get("before"));
		assertEquals("{\"a\":2}", form.get("after"));
		assertTrue(dataLogger.subDataChangeLog(true, DataLogger.OPERATE_ADD, "v-1", "tb_article", "id", "", "{}"));
		assertEquals("0", LogServiceRecorder.last("/ls/slog/sub_data_ch_log_sync").form.get("operate"));

		// Status values go out as their decimal text, so 1 and 2 arrive as "1" and "2".
		assertTrue(dataLogger.subDataStatusChangeLog(DataLogger.OPERATE_EDIT, "v-2", "tb_article", "status", "id", 1, 2));
		form = LogServiceRecorder.last("/ls/slog/sub_data_status_ch_log").form;
		assertEquals("status", form.get("fieldName"));
		assertEquals("1", form.get("before"));
		assertEquals("2", form.get("after"));
		assertTrue(dataLogger.subDataStatusChangeLog(true, DataLogger.OPERATE_EDIT, "v-2", "tb_article", "status", "id", 1, 2));
		assertEquals("v-2", LogServiceRecorder.last("/ls/slog/sub_data_status_ch_log_sync").form.get("visitId"));

		// The fourth and fifth arguments are sent unchanged as valueSql and conSql.
		assertTrue(dataLogger.subDataBatChangeLog(DataLogger.OPERATE_DEl, "v-3", "tb_article", "status = 0", "1,2,3"));
		form = LogServiceRecorder.last("/ls/slog/sub_data_bat_ch_log").form;
		assertEquals("2", form.get("operate"));
		assertEquals("status = 0", form.get("valueSql"));
		assertEquals("1,2,3", form.get("conSql"));
		assertTrue(dataLogger.subDataBatChangeLog(true, DataLogger.OPERATE_DEl, "v-3", "tb_article", "", "4"));
		assertEquals("4", LogServiceRecorder.last("/ls/slog/sub_data_bat_ch_log_sync").form.get("conSql"));
		// Six calls make six requests, so each call posts exactly once.
		assertEquals(6, LogServiceRecorder.requests().size());
	}

	@Test
	public void aWrongOperateOrABlankVisitIdSendsNothing() {
		// Operates 3 and -1 are refused, and so are blank, null and empty visitIds; each returns
		// false without sending a request.
		assertFalse(dataLogger.subDataChangeLog(3, "v-1", "tb_article", "id", "", ""));
		assertFalse(dataLogger.subDataStatusChangeLog(-1, "v-1", "tb_article", "status", "id", 0, 1));
		assertFalse(dataLogger.subDataBatChangeLog(3, "v-1", "tb_article", "", ""));
		assertFalse(dataLogger.subDataChangeLog(true, 0, " ", "tb_article", "id", "", ""));
		assertFalse(dataLogger.subDataStatusChangeLog(0, null, "tb_article", "status", "id", 0, 1));
		assertFalse(dataLogger.subDataBatChangeLog(0, "", "tb_article", "", ""));
		// With no service host set nothing is sent either. The host is put back because
		// LogConstantConfig is static and shared with the other tests.
		LogConstantConfig.ztfsServiceHost = null;
		assertFalse(dataLogger.subDataBatChangeLog(0, "v-1", "tb_article", "", "1"));
		LogConstantConfig.ztfsServiceHost = LogServiceRecorder.HOST;
		assertEquals(0, LogServiceRecorder.requests().size());
	}

	@Test
	public void anErrorAnswerReturnsFalse() {
		// rc -5 in every answer makes each call return false even though its request was sent. A
		// body that is not JSON, such as "busy", also gives false.
		LogServiceRecorder.rc = -5;
		assertFalse(dataLogger.subDataChangeLog(0, "v-1", "tb_article", "id", "", "{}"));
		assertFalse(dataLogger.subDataStatusChangeLog(1, "v-1", "tb_article", "status", "id", 0, 1));
		assertFalse(dataLogger.subDataBatChangeLog(2, "v-1", "tb_article", "", "1"));
		LogServiceRecorder.answer("/ls/slog/sub_data_ch_log", "busy");
		assertFalse(dataLogger.subDataChangeLog(0, "v-1", "tb_article", "id", "", "{}"));
	}
}
