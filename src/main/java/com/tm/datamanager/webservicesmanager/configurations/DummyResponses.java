package com.tm.datamanager.webservicesmanager.configurations;

import java.util.HashMap;

/**
 * STATIC AND MUTABLE, SO IT IS SHARED BY EVERY DUMMY QUEUE.
 */
public class DummyResponses {
	// DUMMY FILE NAME -> RESPONSE BODY
	public static HashMap<String, String> DUMMY_RESPONSES = new HashMap<>();
}
