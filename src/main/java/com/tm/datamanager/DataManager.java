/*
 * KEEPS ONE PREFERENCES MANAGER AND ONE WEB SERVICES MANAGER IN STATIC FIELDS SO ANY PART OF THE
 * APP CAN REACH THEM WITHOUT PASSING THEM AROUND. INITIALIZE BUILDS BOTH FROM THE CONTEXT; THE
 * GETTERS RETURN NULL UNTIL IT HAS RUN, AND A SECOND CALL REPLACES BOTH INSTANCES.
 */
package com.tm.datamanager;

import android.content.Context;

import com.tm.datamanager.preferencesmanager.PreferencesManager;
import com.tm.datamanager.webservicesmanager.WebServicesManager;
import com.tm.datamanager.webservicesmanager.configurations.WebServicesConfiguration;

import java.util.HashMap;

public class DataManager {
	private static PreferencesManager preferencesManager;
	private static WebServicesManager webServicesManager;

	// THE APP CALLS THIS ONCE; THE WEBSERVICESMANAGER READS THE SAVED ENVIRONMENT, SO THE PREFERENCES GO FIRST
	public static void initialize(Context context, WebServicesConfiguration webServicesConfiguration, HashMap<String, String> dummyResponses) {
		preferencesManager = new PreferencesManager(context);
		webServicesManager = new WebServicesManager(context, webServicesConfiguration, dummyResponses);
	}

	public static PreferencesManager getPreferencesManagerInstance() {
		return preferencesManager;
	}

	public static WebServicesManager getWebServicesManagerInstance() {
		return webServicesManager;
	}
}
