/*
 * HOLDS THE SETTINGS THAT AN APP SUBCLASS FILLS IN AND HANDS THEM OUT THROUGH GETTERS. THE RETRY
 * FIELDS START AT VOLLEY'S DEFAULT RETRY POLICY VALUES, SO A SUBCLASS SETS ONLY WHAT DIFFERS, AND
 * THE BOOLEANS START FALSE. THE CURRENT ENVIRONMENT AND ITS NAME ARE PRIVATE AND CHANGE ONLY
 * THROUGH THEIR SETTERS, WHILE CHECKERROR LETS THE SUBCLASS TURN A RECEIVED BODY INTO AN ERROR.
 */
package com.tm.datamanager.webservicesmanager.configurations;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.tm.datamanager.webservicesmanager.certifieds.BaseCertified;

// THE APP EXTENDS THIS CLASS AND SETS THE FIELDS THAT IT NEEDS
public abstract class WebServicesConfiguration {
	/**
	 * IN THE TEST, THE NAME AT AN INDEX AND THE URL AT THE SAME INDEX DESCRIBE ONE ENVIRONMENT, SO
	 * THE TWO ARRAYS ARE KEPT THE SAME LENGTH AND ORDER.
	 */
	protected String[] ENVIRONMENTS;
	protected String[] ENVIRONMENTS_NAMES;
	protected int TIMEOUT = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	protected int ATTEMPTS = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
	protected float BACKOFFMULTIPLIER = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
	protected boolean SHOW_REQUEST_LOGS;
	protected boolean SHOW_REQUEST_LOGS_FILE;
	protected String FILE_LOG;
	protected boolean SAVECOOKIES;
	/**
	 * THE ONLY PROTECTED SETTING WITH A PUBLIC SETTER, SO IT CAN CHANGE AFTER CONSTRUCTION.
	 */
	protected boolean DUMMY;
	protected String DEFAULT_REQUEST_ERROR_MESSAGE;
	// CHARSET NAME OF THE RESPONSES, NULL FOR THE PLATFORM'S DEFAULT
	protected String responseCodification;
	/**
	 * STAYS NULL UNLESS THE SUBCLASS ASSIGNS ONE.
	 */
	protected BaseCertified certified;

	private String environment;
	private String environmentName;

	// RETURNS THE ERROR THAT A RESPONSE BODY CARRIES, OR NULL WHEN IT CARRIES NONE
	public abstract VolleyError checkError(String data);

	public String[] getENVIRONMENTS() {
		return ENVIRONMENTS;
	}

	public String[] getENVIRONMENTS_NAMES() {
		return ENVIRONMENTS_NAMES;
	}

	public int getTIMEOUT() {
		return TIMEOUT;
	}

	public int getATTEMPTS() {
		return ATTEMPTS;
	}

	public float getBACKOFFMULTIPLIER() {
		return BACKOFFMULTIPLIER;
	}

	public boolean isSHOW_REQUEST_LOGS() {
		return SHOW_REQUEST_LOGS;
	}

	public boolean isSHOW_REQUEST_LOGS_FILE() {
		return SHOW_REQUEST_LOGS_FILE;
	}

	public String getFILE_LOG() {
		return FILE_LOG;
	}

	public boolean isSAVECOOKIES() {
		return SAVECOOKIES;
	}

	public boolean isDUMMY() {
		return DUMMY;
	}

	public void setDUMMY(boolean DUMMY) {
		this.DUMMY = DUMMY;
	}

	public String getDEFAULT_REQUEST_ERROR_MESSAGE() {
		return DEFAULT_REQUEST_ERROR_MESSAGE;
	}

	public String getResponseCodification() {
		return responseCodification;
	}

	public BaseCertified getCertified() {
		return certified;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}
}
