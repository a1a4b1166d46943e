/*
 * REPLACES THE PROCESS-WIDE HTTPSURLCONNECTION DEFAULTS WITH A HOST NAME VERIFIER THAT RETURNS
 * TRUE FOR EVERY NAME AND A TLS SOCKET FACTORY WHOSE TRUST MANAGER RAISES NOTHING FOR ANY CHAIN.
 * THE DEFAULTS STAY REPLACED UNTIL SOMETHING SETS THEM AGAIN.
 */
package com.tm.datamanager.webservicesmanager.certifieds;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class BaseCertified {

	// THE HTTPS CONNECTIONS OPENED FROM NOW ON ACCEPT ANY CERTIFICATE AND HOST NAME
	public void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

		TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}};

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// NULL KEY MANAGERS MEAN NO CLIENT CERTIFICATE IS OFFERED.
			sslContext.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// IF THE CONTEXT CANNOT BE BUILT, THE HOST NAME VERIFIER IS ALREADY REPLACED WHILE THE
			// SOCKET FACTORY KEEPS ITS OLD VALUE.
			e.printStackTrace();
		}
	}
}
