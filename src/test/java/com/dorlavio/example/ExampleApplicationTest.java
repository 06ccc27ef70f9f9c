/*
 * Runs the example application, extended by one page route, in an embedded Jetty on a free port,
 * with the recorder standing in as log service. Over HTTP it checks what each action answers and
 * which log requests it posts. Further tests drive models through BaseService subclasses to check
 * the data-change and status-change logs, their operate codes and their before and after values.
 * All tests share one server and one database. Each test starts from an emptied recorder whose
 * config answer sets remote level 9.
 */
package com.dorlavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.framwork.controller.BaseController;
import com.dorlavio.framwork.service.BaseService;
import com.dorlavio.log.LogContainer;
import com.jfinal.config.Routes;
import com.jfinal.core.JFinalFilter;
import com.jfinal.plugin.activerecord.Db;

public class ExampleApplicationTest {

	private static final String CFG = "/ls/slog/service_query_log_cfg";
	/**
	 * A log-configuration answer with rc 0, local level 3 and a remote level filled in by format;
	 * /article/save is its only visit-logged URI.
	 */
	private static final String CFG_ANSWER = "{\"rc\":0,\"serviceRuLogCfg\":{\"localLevel\":3,\"remoteLevel\":%d},"
			+ "\"serviceApiInfos\":[{\"api\":\"/article/save\"}]}";
	private static Server server;
	private static int port;

	/** The example with one more action, at /page, that leaves JFinal its default view. */
	public static class PageConfig extends ExampleConfig {
		@Override
		public void configRoute(Routes me) {
			super.configRoute(me);
			me.add("/page", PageController.class);
		}
	}

	public static class PageController extends BaseController {
		/**
		 * Sets an attribute and renders nothing itself, so JFinal falls back to the default view
		 * for index; the test expects that view to print the value as <p>hello</p>.
		 */
		public void index() {
			setAttr("x", "hello");
		}
	}

	@BeforeClass
	public static void startApplication() throws Exception {
		// The recorder and its config answer must be in place before the filter starts JFinal,
		// because afterJFinalStart calls LogContainer.init, which queries the config endpoint.
		LogServiceRecorder.start();
		LogServiceRecorder.answer(CFG, String.format(CFG_ANSWER, 9));
		// Port 0 makes Jetty pick a free port, which is read back once the server has started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		// Serves from both webapp folders, so views used only by tests sit beside the
		// application's own.
		context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
		FilterHolder jfinal = new FilterHolder(JFinalFilter.class);
		// JFinalFilter builds PageConfig, so the application runs with the extra /page route.
		jfinal.setInitParameter("configClass", PageConfig.class.getName());
		context.addFilter(jfinal, "/*", EnumSet.of(DispatcherType.REQUEST));
		// The DefaultServlet answers whatever JFinal does not handle, such as static files.
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		port = server.getConnectors()[0].getLocalPort();
	}

	@AfterClass
	public static void stopApplication() throws Exception {
		server.stop();
	}

	@Before
	public void reset() {
		LogServiceRecorder.reset();
		// reset also clears the answers, so the config answer is put back for any test that
		// reloads the log configuration.
		LogServiceRecorder.answer(CFG, String.format(CFG_ANSWER, 9));
	}

	@Test
	public void aSaveGetsAVisitIdAndPostsItsLogs() throws Exception {
		// Answers the visit-id service, which is asked only when a request brings no visitId of
		// its own.
		LogServiceRecorder.answer("/ls/slog/assigned_visit_id", "{\"rc\":0,\"visitId\":\"V-NEW\"}");
		// nanoTime makes the title unique, so the row found and counted belongs to this run.
		String title = "t-" + System.nanoTime();
		String body = get("/article/save?appId=app-1&userId=user-1&title=" + title + "&content=c");
		JSONObject json = new JSONObject(body);
		assertEquals(0, json.getInt("rc"));
		assertEquals("V-NEW", json.getString("visitId"));
		int id = json.getInt("id");
		assertEquals(title, Article.dao.findById(id).getStr("title"));

		// The userId parameter reaches the visit-id request. The new id V-NEW then tags the data
		// log, whose operate is 0 for an add, and the visit log, whose result is the whole JSON
		// body.
		assertEquals("user-1", LogServiceRecorder.last("/ls/slog/assigned_visit_id").form.get("userId"));
		Map<String, String> dataLog = LogServiceRecorder.last("/ls/slog/sub_data_ch_log_sync").form;
		assertEquals("tb_article", dataLog.get("tableName"));
		assertEquals("V-NEW", dataLog.get("visitId"));
		assertEquals("0", dataLog.get("operate"));
		Map<String, String> visitLog = LogServiceRecorder.last("/ls/slog/sub_visit_log").form;
		assertEquals("/article/save", visitLog.get("uri"));
		assertEquals("V-NEW", visitLog.get("visitId"));
		assertEquals(body, visitLog.get("result"));

		// the statistics event of the save reaches the listener, which writes it with the RuLogger
		LogServiceRecorder.Request runLog = awaitRunLog();
		assertNotNull(runLog);
		assertEquals("article saved: " + id, runLog.form.get("content"));
		assertEquals("V-NEW", runLog.form.get("visitId"));

		// When the request carries visitId V-KEEP, that id is kept in the response, the data log
		// and the run log, and no new id is requested.
		LogServiceRecorder.reset();
		json = new JSONObject(get("/article/save?visitId=V-KEEP&title=" + title + "&content=c"));
		assertEquals("V-KEEP", json.getString("visitId"));
		assertEquals("V-KEEP", LogServiceRecorder.last("/ls/slog/sub_data_ch_log_sync").form.get("visitId"));
		assertNull(LogServiceRecorder.last("/ls/slog/assigned_visit_id"));
		assertEquals("V-KEEP", awaitRunLog().form.get("visitId"));
	}

	/**
	 * The run log is posted later from a pool thread, so this polls every 50 ms, up to 100 times
	 * (about 5 seconds), and returns null if no run log has come.
	 */
	private static LogServiceRecorder.Request awaitRunLog() throws InterruptedException {
		LogServiceRecorder.Request runLog = null;
		for (int i = 0; i < 100 && runLog == null; i++) {
			Thread.sleep(50);
			runLog = LogServiceRecorder.last("/ls/slog/sub_run_info_log");
		}
		return runLog;
	}

	@Test
	public void aRegisteredActionWithItsDefaultViewRendersAndPostsItsVisitLog() throws Exception {
		// /page is not in the config answer's URI list, so it is added by hand to be visit-logged;
		// a default-view render logs an empty result.
		LogContainer.addVisitLogUri("/page");
		assertEquals("<p>hello</p>", get("/page?visitId=V-PAGE").trim());
		Map<String, String> visitLog = LogServiceRecorder.last("/ls/slog/sub_visit_log").form;
		assertEquals("/page", visitLog.get("uri"));
		assertEquals("V-PAGE", visitLog.get("visitId"));
		assertEquals("", visitLog.get("result"));
	}

	@Test
	public void aBlankParameterIsAnsweredAndNothingIsSaved() throws Exception {
		String title = "t-" + System.nanoTime();
		// %20 makes content a single space, which counts as blank.
		JSONObject json = new JSONObject(get("/article/save?visitId=V-B&title=" + title + "&content=%20"));
		assertEquals("content不能为空", json.getString("rmsg"));
		// No row with this title and no data log show that the save was never reached.
		assertEquals(0L, (long) Db.queryLong("select count(*) from tb_article where title = ?", title));
		assertNull(LogServiceRecorder.last("/ls/slog/sub_data_ch_log_sync"));
	}

	@Test
	public void theReloadRouteRereadsTheConfiguration() throws Exception {
		// Reloading with remote level 3 must reach the RuLogger and send the test configuration's
		// deployId. The level is set back to 9 for the tests that follow.
		LogServiceRecorder.answer(CFG, String.format(CFG_ANSWER, 3));
		get("/zt/log/cfg/init");
		assertEquals(3, LogContainer.getRuLogger().getRemoteLevel());
		assertEquals("deploy-test", LogServiceRecorder.last(CFG).form.get("deployId"));
		LogContainer.setRuRemoteLogLevel(9);
	}

	static class EditService extends BaseService {
		/**
		 * Each change runs on a fresh model from getModel with the flag set, so the service's
		 * visitId tags its log. The order is update, two status updates, delete, then deleteById.
		 */
		void edit(Integer id, Integer otherId) {
			getModel(Article.class, true).set("id", id).set("title", "edited").update();
			getModel(Article.class, true).set("id", id).update("status", 1);
			getModel(Article.class, true).set("id", id).update("status", 2, new Date());
			getModel(Article.class, true).set("id", id).delete();
			getModel(Article.class, true).deleteById(otherId);
		}
	}

	@Test
	public void modelChangesThroughAServicePostTheirLogs() throws Exception {
		// Rows saved through plain new Article() post no logs, as the empty recorder confirms.
		Article article = new Article().set("title", "to edit");
		article.save();
		Article other = new Article().set("title", "to delete");
		other.save();
		assertTrue(LogServiceRecorder.requests().isEmpty());

		EditService service = new EditService();
		service.setServiceAttr("visitId", "V-EDIT");
		service.edit(article.getId(), other.getId());
		assertNull(Article.dao.findById(article.getId()));
		assertNull(Article.dao.findById(other.getId()));

		// Path and operate for each call, in order: the edit and both status changes send operate
		// 1, and the two deletes send 2, all on the _sync endpoints.
		String[] expected = { "sub_data_ch_log_sync 1", "sub_data_status_ch_log_sync 1",
				"sub_data_status_ch_log_sync 1", "sub_data_ch_log_sync 2", "sub_data_ch_log_sync 2" };
		assertEquals(expected.length, LogServiceRecorder.requests().size());
		for (int i = 0; i < expected.length; i++) {
			LogServiceRecorder.Request request = LogServiceRecorder.requests().get(i);
			// For example, the first request's path /ls/slog/sub_data_ch_log_sync with operate 1
			// gives "sub_data_ch_log_sync 1".
			assertEquals(expected[i], request.path.substring("/ls/slog/".length()) + " " + request.form.get("operate"));
			assertEquals("tb_article", request.form.get("tableName"));
			assertEquals("V-EDIT", request.form.get("visitId"));
		}
		// a model given only its id holds no old status: the new one is sent as both
		assertEquals("2", LogServiceRecorder.requests().get(2).form.get("before"));
		assertEquals("2", LogServiceRecorder.requests().get(2).form.get("after"));
		// deleted by id, the row is known by its id
		assertEquals("{\"id\":" + other.getId() + "}", LogServiceRecorder.requests().get(4).form.get("before"));
	}

	static class StatusService extends BaseService {
		void change(Integer id) {
			// put fills the service model from the loaded row, so each status log carries the old
			// value: 3 then 7 for the first update, 7 then 8 for the second.
			getModel(Article.class, true).put(Article.dao.findById(id)).update("status", 7);
			getModel(Article.class, true).put(Article.dao.findById(id)).update("status", 8, new Date());
		}

		void remove(Integer id) {
			getModel(Article.class, true).put(Article.dao.findById(id)).delete();
		}
	}

	@Test
	public void aStatusChangePostsTheHeldValueAsBefore() throws Exception {
		Article article = new Article().set("title", "status").set("status", 3);
		article.save();
		StatusService service = new StatusService();
		service.setServiceAttr("visitId", "V-STATUS");
		service.change(article.getId());
		assertEquals(8, (int) Article.dao.findById(article.getId()).getInt("status"));
		// Exactly one log per status change; the findById calls post nothing.
		assertEquals(2, LogServiceRecorder.requests().size());
		Map<String, String> first = LogServiceRecorder.requests().get(0).form;
		Map<String, String> second = LogServiceRecorder.requests().get(1).form;
		assertEquals("3 7", first.get("before") + " " + first.get("after"));
		assertEquals("7 8", second.get("before") + " " + second.get("after"));

		// a loaded model deleted unchanged logs the row it held
		service.remove(article.getId());
		// The delete log's before holds the whole row as JSON, here with title "status" and status
		// 8.
		JSONObject deleted = new JSONObject(LogServiceRecorder.last("/ls/slog/sub_data_ch_log_sync").form.get("before"));
		assertEquals("status 8", deleted.getString("title") + " " + deleted.getInt("status"));
	}

	/**
	 * Fails the test unless the answer is 200, then reads the whole body as UTF-8.
	 */
	private static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which stops the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
