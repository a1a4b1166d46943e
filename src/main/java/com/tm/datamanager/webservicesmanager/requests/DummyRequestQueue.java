/*
 * REPLACES VOLLEY'S NETWORK QUEUE WHEN ANSWERS MUST COME FROM THE SHARED DUMMY RESPONSES MAP. ADD
 * POSTS A TASK TO THE MAIN THREAD THAT LOOKS UP THE REQUEST'S DUMMY FILE NAME, FEEDS THE FOUND
 * TEXT THROUGH THE REQUEST'S NORMAL PARSING OR DELIVERS AN ERROR WHEN NOTHING IS FOUND, AND THEN
 * TELLS THE LISTENERS KEPT HERE.
 */
package com.tm.datamanager.webservicesmanager.requests;

import android.content.Context;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.tm.datamanager.webservicesmanager.configurations.DummyResponses;

import java.util.ArrayList;

// A QUEUE THAT ANSWERS FROM THE DUMMY RESPONSES WITHOUT TOUCHING THE NETWORK
public class DummyRequestQueue extends RequestQueue {
	private Handler handler;
	/**
	 * KEPT HERE BECAUSE THE OVERRIDDEN ADD NEVER HANDS THE REQUEST TO THE BASE QUEUE.
	 */
	private ArrayList<RequestFinishedListener> finishedListeners = new ArrayList<>();

	public DummyRequestQueue(Context context) {
		super(new NoCache(), null);
		// BOUND TO THE MAIN LOOPER, SO EVERY DUMMY ANSWER IS DELIVERED ON THE MAIN THREAD.
		handler = new Handler(context.getMainLooper());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Request<T> add(final Request<T> request) {
		// THE ANSWER COMES AFTER ADD RETURNS, AS A REAL ONE DOES, SO LISTENERS ADDED AFTERWARDS ARE TOLD TOO
		handler.post(new Runnable() {
			@Override
			public void run() {
				// EVERY REQUEST ADDED MUST BE A CUSTOMREQUEST; ANY OTHER TYPE THROWS
				// CLASSCASTEXCEPTION ON THE MAIN THREAD.
				CustomRequest customRequest = (CustomRequest) request;
				String response = DummyResponses.DUMMY_RESPONSES.get(customRequest.getDummyFileName());

				if (response == null) {
					customRequest.deliverError(customRequest.parseNetworkError(new VolleyError()));
				} else {
					customRequest.bridgeToParseNetWorkResponse(new NetworkResponse(response.getBytes()));
				}

				for (RequestFinishedListener listener : finishedListeners) {
					listener.onRequestFinished(request);
				}
			}
		});
		return request;
	}

	@Override
	public <T> void addRequestFinishedListener(RequestFinishedListener<T> listener) {
		finishedListeners.add(listener);
	}
}
