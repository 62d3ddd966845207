package com.velvono.magnet.common;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One synchronous HTTP request on a shared OkHttpClient, which follows redirects and uses the
 * JVM's default proxy selector. The do-methods return the status code, or -1 when the call failed
 * (bad url, IO error); they never throw. Call them off the UI thread.
 */
public class HttpToolkit {
	private static final String TAG = "HttpToolkit";
	public static final int CODE_FAIL = -1;
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static OkHttpClient sClient;

	private final String mUrl;
	private Response mResponse;
	private byte[] mBytes;
	private String mText = "";

	public HttpToolkit(String url) {
		mUrl = url;
	}

	private static synchronized OkHttpClient getClient() {
		if (sClient == null) {
			sClient = new OkHttpClient();
			sClient.setConnectTimeout(15, TimeUnit.SECONDS);
			sClient.setReadTimeout(15, TimeUnit.SECONDS);
			sClient.setWriteTimeout(15, TimeUnit.SECONDS);
		}
		return sClient;
	}

	public int DoGet() {
		return DoGet(null);
	}

	/** GET with extra headers; null sends none. The text is decoded by the response's charset. */
	public int DoGet(HashMap<String, String> headers) {
		return execute(newBuilder(headers), null);
	}

	/** GET whose body bytes are decoded in charset (e.g. "gb2312") instead of the declared one. */
	public int DoGetLuanma(String charset) {
		return execute(newBuilder(null), charset);
	}

	/** Form POST of names[i] = values[i]; a null value is sent as "". */
	public int postForm(String[] names, String[] values) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i] == null)
					continue;
				String v = (values != null && i < values.length) ? values[i] : null;
				form.add(names[i], v == null ? "" : v);
			}
		}
		return post(form);
	}

	public int postForm(HashMap<String, String> params) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null)
					continue;
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return post(form);
	}

	private int post(FormEncodingBuilder form) {
		Request.Builder builder = newBuilder(null);
		if (builder == null)
			return execute(null, null);
		return execute(builder.post(form.build()), null);
	}

	/** null when the url is not a valid http(s) address. */
	private Request.Builder newBuilder(HashMap<String, String> headers) {
		Request.Builder builder;
		try {
			builder = new Request.Builder().url(mUrl);
		} catch (RuntimeException e) {
			MLOG.e(TAG, "bad url " + mUrl + " : " + e);
			return null;
		}
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				if (e.getKey() == null || e.getValue() == null)
					continue;
				try {
					builder.header(e.getKey().trim(), e.getValue().trim());
				} catch (RuntimeException ex) {
					// A header OkHttp rejects is skipped rather than failing the request.
					MLOG.e(TAG, "bad header " + e.getKey() + " : " + ex);
				}
			}
		}
		return builder;
	}

	private int execute(Request.Builder builder, String charset) {
		mResponse = null;
		mBytes = null;
		mText = "";
		if (builder == null)
			return CODE_FAIL;
		try {
			Response response = getClient().newCall(builder.build()).execute();
			mResponse = response;
			mBytes = response.body().bytes();
			mText = new String(mBytes, pickCharset(response, charset));
			MLOG.i(TAG, response.code() + " " + response.request().urlString());
			return response.code();
		} catch (Exception e) {
			// IOException from the network, or a runtime failure inside the client.
			MLOG.e(TAG, "request failed " + mUrl + " : " + e);
			return CODE_FAIL;
		}
	}

	private static Charset pickCharset(Response response, String charset) {
		if (charset != null) {
			try {
				return Charset.forName(charset);
			} catch (RuntimeException e) {
				MLOG.e(TAG, "unknown charset " + charset);
			}
		}
		MediaType type = response.body().contentType();
		return type != null ? type.charset(UTF_8) : UTF_8;
	}

	/** The last body as text; "" when there was none. */
	public String GetResponse() {
		return mText;
	}

	/** The last body's raw bytes; null when there was none. */
	public byte[] GetResponseBytes() {
		return mBytes;
	}

	/**
	 * The last response, after any redirect: request().url() is the address it ended at. Its body
	 * has already been read; use GetResponse or GetResponseBytes for the content.
	 */
	public Response GetResponseBody() {
		return mResponse;
	}
}
