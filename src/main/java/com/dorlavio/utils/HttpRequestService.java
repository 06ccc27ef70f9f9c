/*
 * Static helpers around Apache HttpClient for one-shot requests. Each call creates its own client,
 * applies the shared timeout to the connect and connection-request waits, reads the whole response
 * entity, then closes response and client in finally. Text methods decode the body as UTF-8 unless
 * a charset is given, trim it, and return an empty string when there is no entity; the file method
 * returns an empty array instead. IO failures, including those raised while closing, are wrapped
 * in HttpRequestException. The timeout and logger are static and shared, so changing them affects
 * every later request in the process.
 */
package com.dorlavio.utils;

import com.dorlavio.exception.HttpRequestException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpRequestService {

	/**
	 * Milliseconds, as RequestConfig expects; read when each request is built, so a change applies
	 * only to requests started afterwards.
	 */
	private static int timeout = 1000;

	public static int getTimeout() {
		return timeout;
	}

	public static void setTimeout(int timeout) {
		HttpRequestService.timeout = timeout;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		HttpRequestService.logger = logger;
	}

	/**
	 * log4j logger used by every method; setLogger swaps it for all callers.
	 */
	private static Logger logger = Logger.getLogger(HttpRequestService.class);

	/**
	 * 文本请求远程服务器常用方法开始
	 */
	// Get请求
	public static String httpGet(String url) throws HttpRequestException {
		// Delegates with the UTF-8 charset.
		return httpGet(url, "UTF-8");
	}

	// BrgPost请求
	public static String httpPostBrgName(String requestUrl, String dataName,
			String dataValue) throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		logger.debug("请求远程服务器参数:" + dataName + "=" + dataValue);
		// A fresh client per call, closed in finally, so no connections are reused between calls.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(requestUrl);
		httpPost.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		String result = "";
		CloseableHttpResponse response = null;
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// The body is a single form field, dataName=dataValue, URL-encoded as UTF-8.
			formparams.add(new BasicNameValuePair(dataName, dataValue));
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					formparams, "UTF-8");
			httpPost.setEntity(urlEncodedFormEntity);
			response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			// For example, a ConnectTimeoutException after timeout milliseconds is an IOException
			// and arrives at the caller wrapped here.
			throw new HttpRequestException(
					"HttpRequestServer.httpPostBrgName方法异常", e);
		} finally {
			try {
				if (response != null)
					response.close();
				// An exception thrown from this finally block replaces any exception already
				// leaving the try block.
				httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpPostBrgName.httpClient连接关闭异常", e);
			}
		}
		// If the response has no entity, result stays empty.
		logger.debug("远程服务器响应:" + result.trim());
		return result.trim();
	}

	// xmlPost请求
	public static String httpPostXml(String requestUrl, String data)
			throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(requestUrl);
		httpPost.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		String result = "";
		CloseableHttpResponse response = null;
		try {
			StringEntity postEntity = new StringEntity(data, "UTF-8");
			// The raw string is sent as the body with its content type set to text/xml.
			httpPost.addHeader("Content-Type", "text/xml");
			httpPost.setEntity(postEntity);
			response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			throw new HttpRequestException(
					"HttpRequestServer.httpPostBrgName方法异常", e);
		} finally {
			try {
				if (response != null)
					response.close();
				httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpPostBrgName.httpClient连接关闭异常", e);
			}
		}
		logger.debug("远程服务器响应:" + result.trim());
		return result.trim();
	}

	// Get请求
	public static String httpGet(String requestUrl, String charset)
			throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(requestUrl);
		httpGet.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		CloseableHttpResponse response = null;
		String result = "";
		try {
			response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// An empty charset falls back to UTF-8; charset must not be null, since equals is
				// called on it.
				result = EntityUtils.toString(entity, charset.equals("") ? "UTF-8"
						: charset);
			}
		} catch (IOException e) {
			throw new HttpRequestException("HttpRequestServer.httpGet方法异常！", e);
		} finally {
			try {
				if (response != null)
					response.close();
				if (httpClient != null)
					httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpGet.httpClient连接关闭异常！", e);
			}
		}
		logger.debug("远程服务器响应:" + result.trim());
		return result.trim();
	}

	// 文件Get请求
	public static byte[] httpGetFile(String requestUrl)
			throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(requestUrl);
		httpGet.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		CloseableHttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Returning here still runs the finally block, so response and client are closed
				// before the bytes reach the caller.
				return EntityUtils.toByteArray(entity);
			}
		} catch (IOException e) {
			throw new HttpRequestException("HttpRequestServer.httpGet方法异常！", e);
		} finally {
			try {
				if (response != null)
					response.close();
				if (httpClient != null)
					httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpGet.httpClient连接关闭异常！", e);
			}
		}

		// Reached only when the response carries no entity.
		return new byte[0];
	}

	// Post请求
	public static String httpPosext(String requestUrl)
			throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(requestUrl);
		// The list stays empty, so this POST carries an empty form body.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		CloseableHttpResponse response = null;
		httpPost.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		String result = "";
		UrlEncodedFormEntity urlEncodedFormEntity = null;
		try {
			urlEncodedFormEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(urlEncodedFormEntity);
			response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException("HttpRequestServer.httpPost方法异常！", e);
		} catch (IOException e) {
			throw new HttpRequestException("HttpRequestServer.httpPost方法异常！", e);
		} finally {
			try {
				if (response != null)
					response.close();
				httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpGet.httpClient连接关闭异常！", e);
			}
		}
		logger.debug("远程服务器响应:" + result.trim());
		return result.trim();
	}

	// Post请求
	public static String httpPost(String requestUrl,
			Map<String, Object> dataValue) throws HttpRequestException {
		logger.debug("请求远程服务器URL:" + requestUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(requestUrl);
		httpPost.setConfig(RequestConfig.custom()
				.setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).build());
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's iteration order.
		Iterator<Map.Entry<String, Object>> iterator = dataValue.entrySet()
				.iterator();

		CloseableHttpResponse response = null;
		String result = "";
		UrlEncodedFormEntity urlEncodedFormEntity = null;

		while (iterator.hasNext()) {
			Map.Entry<String, Object> e = iterator.next();
			String key = e.getKey();
			// Nulls are sent as empty values and other objects through toString; for example,
			// {"count": 3, "note": null} becomes count=3&note=.
			String value = e.getValue() == null ? "" : e.getValue().toString();
			formparams.add(new BasicNameValuePair(key, value));
			logger.debug("请求远程服务器参数:" + key + "=" + value);
		}
		try {
			urlEncodedFormEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(urlEncodedFormEntity);
			response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException("HttpRequestServer.httpPost方法异常！", e);
		} catch (IOException e) {
			throw new HttpRequestException("HttpRequestServer.httpPost方法异常！", e);
		} finally {
			try {
				if (response != null)
					response.close();
				httpClient.close();
			} catch (IOException e) {
				throw new HttpRequestException(
						"HttpRequestServer.httpGet.httpClient连接关闭异常！", e);
			}
		}
		// Unlike the other text methods, the response body is not logged here, only the URL and
		// parameters.
		return result.trim();
	}

	// Post请求，每个参数只取第一个值
	public static String httpPostDirect(String requestUrl,
			Map<String, String[]> dataValue) throws HttpRequestException {
		// Copies the first element of each array, so {"a": ["x", "y"]} sends a=x; an empty array
		// throws ArrayIndexOutOfBoundsException and a null array NullPointerException.
		Map<String, Object> data = new HashMap<String, Object>();
		Iterator<String> it = dataValue.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			data.put(key, dataValue.get(key)[0]);
		}
		return HttpRequestService.httpPost(requestUrl, data);
	}

}
