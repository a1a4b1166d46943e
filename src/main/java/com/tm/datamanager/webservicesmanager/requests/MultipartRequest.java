package com.tm.datamanager.webservicesmanager.requests;

import com.android.volley.Response;

// A REQUEST WHOSE BODY IS KEPT OUT OF THE LOGS
public class MultipartRequest<T> extends CustomRequest<T> {

	/**
	 * THIS ONLY PASSES ITS ARGUMENTS THROUGH. THE CLASS DIFFERS FROM CUSTOMREQUEST BY ITS TYPE
	 * ALONE.
	 */
	public MultipartRequest(int method, String path, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, path, requestBody, listener, errorListener);
	}
}
