/*
 * Pretty-prints text as JSON, then as XML, returning the input unchanged when neither formatter
 * accepts it.
 */
package com.tm.datamanager.webservicesmanager.formatters;

public class Formatter {

    public static String toPrettyString(String data) {
        try {
            data = JSONFormatter.toPrettyString(data);
        } catch (Exception ex) {
            try {
                data = XMLFormatter.toPrettyString(data);
            } catch (Exception ex2) {
                
            }
        }
        return data;
    }
}
