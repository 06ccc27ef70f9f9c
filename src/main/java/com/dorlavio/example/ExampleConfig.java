/*
 * Wires the example into JFinal: the properties file, the routes, a Druid pool with the article
 * mapping, and two global interceptors. After startup it sets up the log container and the
 * listener core with one StatisticsListenerManager. It then adds a listener that turns each
 * ArticleSavedEvent into a run-info log line tagged with the event's visit id. Core is stopped
 * again before JFinal stops.
 */
package com.dorlavio.example;

import com.dorlavio.framwork.interceptor.FrameworkInitInterceptor;
import com.dorlavio.listener.core.Core;
import com.dorlavio.listener.core.InitConfig;
import com.dorlavio.listener.core.InitParam;
import com.dorlavio.listener.core.RegisterListenerManager;
import com.dorlavio.log.LogContainer;
import com.dorlavio.log.LogInitConfig;
import com.dorlavio.log.jfinal.LogRoutes;
import com.dorlavio.log.jfinal.VisitLogInterceptor;
import com.dorlavio.statistics.StatisticsListenerManager;
import com.dorlavio.statistics.Event.StatisticsEvent;
import com.dorlavio.statistics.listener.StatisticsListener;
import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.core.JFinal;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.druid.DruidPlugin;

/**
 * Example application of the framework: reads WebConfig.txt, needs the database of
 * db/schema.sql and the log service (stubs/LogCenter.java) running.
 */
public class ExampleConfig extends JFinalConfig {

	@Override
	public void configConstant(Constants me) {
		// This is loaded first because configPlugin and afterJFinalStart read jdbcUrl, user,
		// password, ztfsServiceHost and deployId from it.
		PropKit.use("WebConfig.txt");
	}

	@Override
	public void configRoute(Routes me) {
		// LogRoutes brings the log framework's own routes, among them /zt/log/cfg/init, which the
		// application test calls to reload the log configuration.
		me.add(new LogRoutes());
		me.add("/article", ArticleController.class);
	}

	@Override
	public void configPlugin(Plugins me) {
		// The password is trimmed, so trailing spaces in the properties file do not reach the
		// connection.
		DruidPlugin druidPlugin = new DruidPlugin(PropKit.get("jdbcUrl"), PropKit.get("user"), PropKit.get("password").trim());
		me.add(druidPlugin);
		ActiveRecordPlugin arp = new ActiveRecordPlugin(druidPlugin);
		// Maps tb_article, keyed by id, to Article; Article.dao and the models that services
		// create depend on this mapping.
		arp.addMapping("tb_article", "id", Article.class);
		me.add(arp);
	}

	@Override
	public void configInterceptor(Interceptors me) {
		// VisitLogInterceptor first: it sets the visitId that FrameworkInitInterceptor hands on
		me.addGlobalActionInterceptor(new VisitLogInterceptor());
		me.addGlobalActionInterceptor(new FrameworkInitInterceptor());
	}

	@Override
	public void configHandler(Handlers me) {
	}

	@Override
	public void afterJFinalStart() {
		// LogContainer is set up before the listener that writes through LogContainer.getRuLogger
		// is added below.
		LogContainer.init(new LogInitConfig() {
			public String getZtfsServiceHost() {
				return PropKit.get("ztfsServiceHost");
			}

			public String getDeployId() {
				return PropKit.get("deployId");
			}
		});
		Core.init(new InitConfig() {
			public void registerListenerManager(RegisterListenerManager registerListener) {
				registerListener.registerListenerManager(new InitParam() {
					// These are the limits handed to Core for the statistics manager: 100 tasks, 4
					// threads and 1000 buffered tasks.
					public int getMaxTaskNumber() {
						return 100;
					}

					public int getMaxThreadNumber() {
						return 4;
					}

					public int getMaxBufferTaskNumber() {
						return 1000;
					}
				}, StatisticsListenerManager.class);
			}
		});
		// The manager is looked up only after Core.init has registered it above.
		StatisticsListenerManager manager = (StatisticsListenerManager) Core.getListenerManager(StatisticsListenerManager.class);
		manager.addListener(ArticleSavedEvent.class, new StatisticsListener() {
			@Override
			public void statisticsListener(StatisticsEvent event) {
				// The cast holds because this listener is added only for ArticleSavedEvent, whose
				// bean is always a Saved.
				ArticleSavedEvent.Saved saved = (ArticleSavedEvent.Saved) event.getStatisticsBean();
				LogContainer.getRuLogger().info(saved.visitId, "article saved: " + saved.articleId);
			}
		});
	}

	@Override
	public void beforeJFinalStop() {
		Core.stop();
	}

	public static void main(String[] args) {
		// Starts JFinal's own server on port 8080 with src/main/webapp as web root. The last
		// argument is the scan interval, and 0 turns class reloading off.
		JFinal.start("src/main/webapp", 8080, "/", 0);
	}
}
