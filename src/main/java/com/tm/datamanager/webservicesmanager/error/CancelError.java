/*
 * A VOLLEY ERROR TYPE WITH NOTHING OF ITS OWN; CANCELLED REQUESTS RECEIVE IT.
 */
package com.tm.datamanager.webservicesmanager.error;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {
}
