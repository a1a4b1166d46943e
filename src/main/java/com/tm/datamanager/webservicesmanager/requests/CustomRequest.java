/*
 * A Volley JSON request whose URL is a base URL plus a path, and which turns response bodies into
 * errors through the configuration's checkError. When the configuration asks, it logs its body,
 * responses and errors to Logcat, the manager's buffer and a file. Responses are decoded with the
 * configured charset, checked, and then passed to parseResponse, which subclasses can override and
 * which here returns the text itself. The body comes from form-encoded params when getParams gives
 * a map, else from the raw body string. bridgeToParseNetWorkResponse feeds a raw NetworkResponse
 * through the same parse and delivery steps outside Volley.
 */
package com.tm.datamanager.webservicesmanager.requests;

import android.os.Environment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.tm.datamanager.DataManager;
import com.tm.datamanager.webservicesmanager.WebServicesManager;
import com.tm.datamanager.webservicesmanager.error.CancelError;
import com.tm.datamanager.webservicesmanager.formatters.Formatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class CustomRequest<T> extends JsonRequest<T> {
	private String path;
	private String requestBody;
	private Response.Listener listener;
	private Response.ErrorListener errorListener;

	private String dummyFileName;
	/**
	 * Null means Volley's default priority.
	 */
	private Priority priority;
	/**
	 * When set, replaces JsonRequest's headers entirely.
	 */
	private Map<String, String> headers;
	private Map<String, String> params;
	private static final String REQUEST_EXCEPTION = "REQUEST_EXCEPTION";
	private static final String RESPONSE = "response";
	
	/**
	 * When true, addRequest gives the request to a one-off DummyRequestQueue instead of the
	 * network.
	 */
	private boolean useDummyResponse = false;

	public CustomRequest(int method, String path, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The base URL is read once, here, so a request built before an environment switch keeps
		// the old one.
		super(method, WebServicesManager.configuration.getEnvironment() + path, requestBody, listener,  errorListener);

		this.path = path;
		this.requestBody = requestBody;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public CustomRequest(int method, String path, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
		super(method, WebServicesManager.configuration.getEnvironment() + path, requestBody, listener,  errorListener);
		this.priority = priority;

		this.path = path;
		this.requestBody = requestBody;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public CustomRequest(int method, String environment, String path, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Uses the given base URL instead of the configured one.
		super(method, environment + path, requestBody, listener,  errorListener);

		this.path = path;
		this.requestBody = requestBody;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public CustomRequest(int method, String environment, String path, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority) {
		super(method, environment + path, requestBody, listener,  errorListener);
		this.priority = priority;

		this.path = path;
		this.requestBody = requestBody;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// A null parsed result is dropped, so neither listener hears about that request.
		if (response != null)
		listener.onResponse(response);
	}

	/**
	 * Calls the error listener directly, without Volley's delivery step.
	 */
	public void deliverError(VolleyError error){
		errorListener.onErrorResponse(error);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		volleyError.printStackTrace();

		VolleyError error = null;
		String data = "";

		if(volleyError.getMessage() != null){
			data = volleyError.getMessage();
			error = WebServicesManager.configuration.checkError(data);
		} else if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			// Decoded with the platform default charset, unlike successful responses.
			data = new String(volleyError.networkResponse.data);
			error = WebServicesManager.configuration.checkError(data);
		} else if (volleyError.networkResponse != null) {
			data = volleyError.networkResponse.statusCode + "";
		}

		if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS()) {
			Log.e("DATAMANAGER", "ERROR: ");
			printLog(data);
			DataManager.getWebServicesManagerInstance().addToBufferLog(data, "RESPONSE ERROR", super.getUrl());
		}

		if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS_FILE()) {
			writeLogInFile("ERROR:  " + data);
		}

		if (error != null) {
			return error;
		} else {
			return new VolleyError(WebServicesManager.configuration.getDEFAULT_REQUEST_ERROR_MESSAGE());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String data;

			if (WebServicesManager.configuration.getResponseCodification() == null) {
				data = new String(response.data);
			} else {
				data = new String(response.data, WebServicesManager.configuration.getResponseCodification());
			}

			if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS()) {
				Log.e("DATAMANAGER", "RESPONSE: ");
				printLog(path + " " + data);
				DataManager.getWebServicesManagerInstance().addToBufferLog(data, "RESPONSE", super.getUrl());
			}
			if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS_FILE()) {
				writeLogInFile("RESPONSE: " + path + " " + data);
			}

			// Lets a successful HTTP response whose body the configuration treats as an error
			// reach the error listener.
			VolleyError error = WebServicesManager.configuration.checkError(data);
			if (error != null) {
				return Response.error(error);
			} else {
				return (Response<T>) Response.success(parseResponse(data), HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError(WebServicesManager.configuration.getDEFAULT_REQUEST_ERROR_MESSAGE()));
		}
	}

	public void printRequest() {
		// A REQUEST WITHOUT BODY OR PARAMS, AS A PLAIN GET, LOGS AN EMPTY BODY
		byte[] bodyBytes = getBody();
		String body = bodyBytes == null ? "" : new String(bodyBytes);
		if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS()) {
			Log.e("DATAMANAGER", "REQUEST: ");
			// MultipartRequest instances write only the REQUEST line to Logcat and nothing to the
			// buffer or file.
			if (!(this instanceof MultipartRequest)) {
				printLog(path + body);
				DataManager.getWebServicesManagerInstance().addToBufferLog(body, "REQUEST", super.getUrl());
			}
		}

		if (WebServicesManager.configuration.isSHOW_REQUEST_LOGS_FILE()) {
			if (!(this instanceof MultipartRequest)) {
				writeLogInFile("REQUEST: " + path + body);
			}
		}

	}

	public void printLog(String data) {
		data = Formatter.toPrettyString(data);

		// Logcat truncates long lines, so the text is written in 4000-character chunks
		int cont = 0;
		// A 9000-character text prints 0-4000, 4000-8000 and 8000-9000; an empty text still prints
		// one empty line because the do-while runs once.
		do {
			Log.e("DATAMANAGER", data.substring(cont, cont + 4000 >= data.length() ? data.length() : cont + 4000));
			cont += 4000;
		} while (cont < data.length());
	}

	public void bridgeToParseNetWorkResponse(NetworkResponse networkResponse) {
		// Parses as Volley would, then delivers on the calling thread; a null result is dropped as
		// in deliverResponse.
		Response response = parseNetworkResponse(networkResponse);

		if (response.error != null) {
            deliverError(response.error);
		} else {
            deliverResponse((T) response.result);
		}
	}

	/**
	 * Hook for subclasses to turn decoded text into the typed result.
	 */
	protected Object parseResponse(String data) throws JSONException {
		return data;
	}

	/**
	 * Appends one line per call, opening and closing the file each time; I/O failures are only
	 * printed.
	 */
	public static void writeLogInFile(String texto) {

		File root = Environment.getExternalStorageDirectory();
		File log = new File(root.getAbsolutePath()+"/" + WebServicesManager.configuration.getFILE_LOG() );

		FileWriter pw;
		try {
			pw = new FileWriter(log, true);
			pw.append(texto + "\n");
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Priority getPriority() {
		if (this.priority == null) {
			return super.getPriority();
		} else {
			return this.priority;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
	// Any exception while reading the default headers yields null headers.
	Map<String, String> aux = null;
	try {
		if (headers != null) {
			aux = headers;
		} else {
			aux = super.getHeaders();
		}
	} catch (Exception ex){
		aux = null;
	}

		return aux;
	}

	/**
	 * Volley's default getParams returns null, so without setParams the raw body is sent as UTF-8;
	 * params a=1 and b=x y give a=1&b=x+y, in the map's iteration order.
	 */
	public byte[] getBody() {
	    if (getParams() != null) {
	       return encodeParameters(getParams());
	    } else {
	        try {
	            return requestBody == null ? null : requestBody.getBytes("utf-8");
	        } catch (UnsupportedEncodingException uee) {
	            return null;
	        }
	    }
	}

	private byte[] encodeParameters(Map<String, String> params) {
	    try {
	        StringBuilder encodedParams = new StringBuilder();
	        for (Map.Entry<String, String> entry : params.entrySet()) {
	          if (encodedParams.length() != 0) {
	              encodedParams.append('&');
	          }
	          encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	          encodedParams.append('=');
	          // String.valueOf turns a null value into "null" instead of failing.
	          encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
	        }
	        return encodedParams.toString().getBytes("UTF-8");
	    } catch (UnsupportedEncodingException uee) {
	        throw new RuntimeException("Encoding not supported: utf-8", uee);
	    }
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getParams()  {
		Map<String, String> aux = null;

		if (params != null) {
			aux = params;
		} else {
			try {
				aux = super.getParams();
			} catch (AuthFailureError ae) {
				Log.e(REQUEST_EXCEPTION, "Error en las cabeceras");
			}
		}

		return aux;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Response.Listener getListener() {
		return listener;
	}

	public void setListener(Response.Listener listener) {
		this.listener = listener;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getUrl() {
		if(this.getMethod() != Method.GET){
			return super.getUrl();
		}else{
			return super.getUrl()+ (requestBody == null ? "" : requestBody);
		}
	}

	@Override
	public void cancel() {
        super.cancel();
        errorListener.onErrorResponse(new CancelError());
	}

	public String getDummyFileName() {
		// Falls back to the path when no name was set.
		if (dummyFileName == null) {
			return this.getPath();
		}
		return dummyFileName;
	}

	public void setDummyFileName(String dummyFileName) {
		this.dummyFileName = dummyFileName;
	}

	public boolean useDummyResponse() {
		return useDummyResponse;
	}

	public void setUseDummyResponse(boolean useDummyResponse) {
		this.useDummyResponse = useDummyResponse;
	}


}
