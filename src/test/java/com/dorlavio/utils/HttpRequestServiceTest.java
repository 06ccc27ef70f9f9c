package com.dorlavio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dorlavio.LogServiceRecorder;
import com.dorlavio.LogServiceRecorder.Request;
import com.dorlavio.exception.HttpRequestException;

public class HttpRequestServiceTest {

	private static final String HOST = LogServiceRecorder.HOST;

	@Before
	public void start() throws Exception {
		LogServiceRecorder.start();
		LogServiceRecorder.reset();
	}

	@Test
	public void getRequests() throws Exception {
		LogServiceRecorder.answer("/page", "  héllo \n");
		assertEquals("héllo", HttpRequestService.httpGet(HOST + "/page?x=1"));
		assertEquals("GET", LogServiceRecorder.last("/page").method);

		LogServiceRecorder.answer("/file", "bytes");
		assertArrayEquals("bytes".getBytes(StandardCharsets.UTF_8), HttpRequestService.httpGetFile(HOST + "/file"));
	}

	@Test
	public void postRequests() throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("name", "张三");
		form.put("age", 30);
		form.put("none", null);
		assertEquals("{\"rc\":0}", HttpRequestService.httpPost(HOST + "/form", form));
		Request request = LogServiceRecorder.last("/form");
		assertEquals("张三", request.form.get("name"));
		assertEquals("30", request.form.get("age"));
		assertEquals("", request.form.get("none"));

		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("id", new String[] { "7", "8" });
		HttpRequestService.httpPostDirect(HOST + "/direct", params);
		assertEquals("7", LogServiceRecorder.last("/direct").form.get("id"));

		HttpRequestService.httpPostBrgName(HOST + "/named", "data", "a&b");
		assertEquals("a&b", LogServiceRecorder.last("/named").form.get("data"));

		HttpRequestService.httpPostXml(HOST + "/xml", "<a>1</a>");
		request = LogServiceRecorder.last("/xml");
		assertEquals("text/xml", request.contentType);
		assertEquals("<a>1</a>", request.body);

		HttpRequestService.httpPosext(HOST + "/empty");
		assertEquals("", LogServiceRecorder.last("/empty").body);
	}

	@Test
	public void anAnswerWithoutABodyIsEmpty() throws Exception {
		LogServiceRecorder.answer("/none", "");
		assertEquals("", HttpRequestService.httpGet(HOST + "/none"));
		assertEquals("", HttpRequestService.httpPost(HOST + "/none", new HashMap<String, Object>()));
		assertEquals("", HttpRequestService.httpPostBrgName(HOST + "/none", "data", "a"));
		assertEquals("", HttpRequestService.httpPostXml(HOST + "/none", "<a>1</a>"));
		assertEquals("", HttpRequestService.httpPosext(HOST + "/none"));
	}

	@Test
	public void aRefusedConnectionThrows() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		try {
			HttpRequestService.httpPost("http://127.0.0.1:" + port + "/x", new HashMap<String, Object>());
			fail("expected HttpRequestException");
		} catch (HttpRequestException expected) {
		}
	}
}
