/*
 * INDENTS JSON TEXT BY FOUR SPACES, PARSING AN ARRAY WHEN THE TRIMMED TEXT STARTS WITH "[" AND AN
 * OBJECT OTHERWISE; TEXT THAT IS NOT JSON THROWS.
 */
package com.tm.datamanager.webservicesmanager.formatters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFormatter {

    public static String toPrettyString(String data) throws JSONException {
        String json = data.trim();
        if (json.startsWith("[")) {
            return new JSONArray(json).toString(4);
        }
        return new JSONObject(json).toString(4);
    }
}
