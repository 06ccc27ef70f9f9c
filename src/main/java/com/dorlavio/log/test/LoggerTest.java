/*
 * Exercises the remote loggers end to end: init registers a LogContainer configuration whose
 * service host is read from WebConfig.txt and whose deploy id is fixed, and each logging test
 * calls init itself before lowering the HTTP timeout and sending calls. No test asserts anything,
 * so each passes unless a call throws.
 */
package com.dorlavio.log.test;

import com.dorlavio.log.LogContainer;
import com.dorlavio.log.LogInitConfig;
import com.dorlavio.log.ru.DataLogger;
import com.dorlavio.log.ru.RuLogger;
import com.dorlavio.utils.HttpRequestService;
import com.jfinal.kit.Prop;

import org.junit.Test;

public class LoggerTest {
	@Test
	public void init()
	{
		LogContainer.init(new LogInitConfig() {
			
			@Override
			public String getZtfsServiceHost() {
				// A new Prop is built on every call, so the file is read each time the host is
				// asked for.
				return new Prop("WebConfig.txt").get("ztfsServiceHost");
			}
			
			@Override
			public String getDeployId() {
				return "Eros";
			}
		});
	}
	@Test
	public void testDatalogger()
	{
		this.init();
		// The timeout is a static field of HttpRequestService, so it also applies to every later
		// request in the same JVM.
		HttpRequestService.setTimeout(1000);
		DataLogger dataLogger = LogContainer.getDataLogger();
		dataLogger.subDataBatChangeLog(0, "111", "111", "111", "111");
		dataLogger.subDataStatusChangeLog(0, "222", "222", "222", "222", 1, 2);
		// Each submit method is called both without and with a leading boolean, so both overloads
		// run against the service.
		dataLogger.subDataBatChangeLog(true, 0, "1111", "1111", "1111", "1111");
		dataLogger.subDataStatusChangeLog(true,0, "2222", "2222", "2222", "2222", 1, 2);
		dataLogger.subDataChangeLog(0, "333", "333", "333", "333", "333");
		dataLogger.subDataChangeLog(true, 0, "3333", "3333", "3333", "3333", "3333");
		
	}
	@Test
	public void testRulogger()
	{
		this.init();
		HttpRequestService.setTimeout(1000);
		RuLogger ruLogger = LogContainer.getRuLogger();
		ruLogger.debug("11","REMOTE_LOG_DEBUG0");
		// The two-argument calls pass no level constant, while the three-argument calls pass one
		// of RuLogger's constants first.
		ruLogger.debug(RuLogger.REMOTE_LOG_DEBUG1,"11", "REMOTE_LOG_DEBUG1");
		ruLogger.debug(RuLogger.REMOTE_LOG_DEBUG2, "11","REMOTE_LOG_DEBUG2");
		ruLogger.debug(RuLogger.REMOTE_LOG_DEBUG3,"11", "REMOTE_LOG_DEBUG3");
		ruLogger.info("11","REMOTE_LOG_Info0");
		ruLogger.info(RuLogger.REMOTE_LOG_INFO1, "11","REMOTE_LOG_INFO1");
		ruLogger.info(RuLogger.REMOTE_LOG_INFO2,"11", "REMOTE_LOG_INFO2");
		ruLogger.info(RuLogger.REMOTE_LOG_INFO3, "11","REMOTE_LOG_INFO3");
		ruLogger.warn("11","REMOTE_LOG_WARN0");
		ruLogger.warn(RuLogger.REMOTE_LOG_WARN1, "11","REMOTE_LOG_WARN1");
		ruLogger.warn(RuLogger.REMOTE_LOG_WARN2, "11","REMOTE_LOG_WARN2");
		ruLogger.warn(RuLogger.REMOTE_LOG_WARN3, "11","REMOTE_LOG_WARN3");
		ruLogger.error("11","REMOTE_LOG_ERROR");
	}
}
