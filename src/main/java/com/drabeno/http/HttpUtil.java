/*
 * Sends the app's HTTP requests through one shared asynchronous client and builds their URLs from
 * configured server, path and host values. When auth is true, the get, post, service and secure
 * methods add client credentials to the caller's parameters, plus the logged-in user's access
 * token when a user is logged in. Results reach the caller only through its handler. Because the
 * client is static, its timeout and any SSL factory set by postSecure apply to all later requests.
 */
package com.drabeno.http;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.AppConfiguration;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.utils.MyHttpConnection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtil {

	/** "status" value of a successful reply of the shop API. */
	public static final String OK = "1";

	/**
	 * The single client used by every request method here, so a setting changed on it affects all
	 * later calls.
	 */
	public static AsyncHttpClient httpClient = new AsyncHttpClient();
	public static SSLSocketFactory sslSocketFactory;

	static {
		// Created once when the class loads; a null result is tolerated, because postSecure
		// installs the factory only when it is non-null.
		sslSocketFactory = MyHttpConnection.createSslFactory();
		httpClient.setTimeout(AppConfiguration.getTimeout());
	}

	/**
	 * 网站接口使用get请求
	 * 
	 * @param url
	 * @param handler
	 */
	public static void getBinary(String url, BinaryHttpResponseHandler handler) {
		// Requests the url exactly as given, with no base URL in front, unlike the other request
		// methods.
		httpClient.get(url, handler);
	}

	/**
	 * 带客户id的API get请求
	 * 
	 * @param url
	 * @param auth
	 * @param param
	 * @param handler
	 */
	public static void getWithAuth(String url, boolean auth,
			RequestParams param, AsyncHttpResponseHandler handler) {
		// The parameters are written to here, so param must be non-null whenever auth is true.
		if (auth) {
			param.put("client_id",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientId"));
			param.put("client_secret",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientSecret"));
			// The token is added only when the stored uid is positive and a login user can be
			// loaded; otherwise only the client credentials are sent.
			if (DrabenoApplication.systemSpUser.getLong("uid", 0) > 0) {
				User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
				if (user != null) {
					param.put("oauth_token", user.access_token);
				}
			}
		}
		httpClient.get(buildApiUrl(url), param, handler);
	}

	public static String buildApiUrl(String url) {
		return new StringBuilder(String.valueOf(AppConfiguration.getServerUrl()))
				.append(AppConfiguration.getApiPath()).append(url).toString();
	}

	/**
	 * 使用API接口post请求方式
	 * 
	 * @param url
	 * @param auth
	 * @param param
	 * @param handler
	 */
	public static void postWithAuth(String url, boolean auth,
			RequestParams param, AsyncHttpResponseHandler handler) {
		if (auth) {
			param.put("client_id",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientId"));
			param.put("client_secret",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientSecret"));
			if (DrabenoApplication.systemSpUser.getLong("uid", 0) > 0) {
				User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
				if (user != null) {
					param.put("oauth_token", user.access_token);
				}
			}
		}
		httpClient.post(buildApiUrl(url), param, handler);
	}

	/**
	 * 使用服务接口的Post请求
	 * 
	 * @param url
	 * @param auth
	 * @param param
	 * @param handler
	 */
	public static void postService(String url, boolean auth,
			RequestParams param, AsyncHttpResponseHandler handler) {
		if (auth) {
			param.put("client_id",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientId"));
			param.put("client_secret",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientSecret"));
			if (DrabenoApplication.systemSpUser.getLong("uid", 0) > 0) {
				User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
				if (user != null) {
					param.put("oauth_token", user.access_token);
				}
			}
		}
		// Unlike postWithAuth, the address is built on the service path rather than the API path.
		httpClient.post(buildServiceUrl(url), param, handler);
	}

	public static String buildServiceUrl(String url) {
		return new StringBuilder(String.valueOf(AppConfiguration.getServerUrl()))
				.append(AppConfiguration.getServicePath()).append(url).toString();
	}

	/**
	 * 通过https请求数据
	 * 
	 * @param url
	 * @param auth
	 * @param param
	 * @param handler
	 */
	public static void postSecure(String url, boolean auth,
			RequestParams param, AsyncHttpResponseHandler handler) {
		if (auth) {
			param.put("client_id",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientId"));
			param.put("client_secret",
					AppConfiguration.getConfigValue("drabeno.oauth2.clientSecret"));
			if (DrabenoApplication.systemSpUser.getLong("uid", 0) > 0) {
				User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
				if (user != null) {
					param.put("oauth_token", user.access_token);
				}
			}
		}
		// Set on the shared client, so the factory also stays in effect for requests sent after
		// this one.
		if (sslSocketFactory != null)
			httpClient.setSSLSocketFactory(sslSocketFactory);
		httpClient.post(buildHttpsUrl(url), param, handler);
	}

	public static String buildHttpsUrl(String url) {
		// Uses the HTTPS host instead of the server URL and adds no separator, so url should begin
		// with "/".
		return "https://" + AppConfiguration.getHttpsHost() + url;
	}

	public static String buildResourceUrl(String url) {
		// Built like buildApiUrl, but on the resource path; no request is sent.
		return new StringBuilder(String.valueOf(AppConfiguration.getServerUrl()))
				.append(AppConfiguration.getResourcePath()).append(url).toString();
	}
}
