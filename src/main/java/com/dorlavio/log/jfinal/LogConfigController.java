/*
 * JFinal action that initializes LogContainer from a config registered up front through a static
 * setter, and sends no response body.
 */
package com.dorlavio.log.jfinal;

import com.jfinal.aop.Clear;
import com.jfinal.core.Controller;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.LogInitConfig;

@Clear
public class LogConfigController extends Controller {

	private static LogInitConfig logInitConfig;
	
	public static void setLogInitConfig(LogInitConfig logInitConfig) {
		if (logInitConfig != null) {
			// Only the first non-null config is kept; later calls are ignored.
			if (LogConfigController.logInitConfig == null) {
				LogConfigController.logInitConfig = logInitConfig;
			}
		}
	}
	
	public LogConfigController() {
		super();
	}
	
	public void init() {
		LogContainer.init(logInitConfig);
		renderNull();
	}
	
}
