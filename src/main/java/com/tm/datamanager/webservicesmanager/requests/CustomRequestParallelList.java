package com.tm.datamanager.webservicesmanager.requests;

import java.util.ArrayList;

// THE REQUESTS THAT ARE SENT TOGETHER; THE CALLER IS TOLD ONCE, WHEN ALL OF THEM HAVE FINISHED
public abstract class CustomRequestParallelList extends ArrayList<CustomRequest> {
	private int finishedRequests = 0;

	/**
	 * CALL THIS ONCE PER FINISHED REQUEST. THE COUNT NEVER RESETS, AND AN EMPTY LIST NEVER FIRES.
	 */
	public void finishRequest() {
		finishedRequests++;

		if (finishedRequests == size()) {
			onAllRequestsFinished();
		}
	}

	public abstract void onAllRequestsFinished();
}
