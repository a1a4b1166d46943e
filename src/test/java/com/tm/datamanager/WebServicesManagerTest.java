/*
 * CHECKS THE WEB SERVICES MANAGER UNDER ROBOLECTRIC AGAINST A LOCAL HTTP SERVER THAT RECORDS EVERY
 * HIT AND ANSWERS BY PATH. EACH TEST INITIALIZES DATAMANAGER WITH A CONFIGURATION WHOSE
 * ENVIRONMENTS ARE THE RUNNING SERVER AND A DEAD PORT, SENDS REQUESTS, THEN IDLES THE MAIN LOOPER
 * UNTIL THE LISTENERS HAVE ADDED ANSWERS TO ONE SHARED LIST.
 */
package com.tm.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tm.datamanager.webservicesmanager.WebServicesManager;
import com.tm.datamanager.webservicesmanager.certifieds.BaseCertified;
import com.tm.datamanager.webservicesmanager.configurations.WebServicesConfiguration;
import com.tm.datamanager.webservicesmanager.error.CancelError;
import com.tm.datamanager.webservicesmanager.formatters.Formatter;
import com.tm.datamanager.webservicesmanager.requests.CustomRequest;
import com.tm.datamanager.webservicesmanager.requests.CustomRequestParallelList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class WebServicesManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * WRITTEN BY THE SERVER'S POOL THREADS WHILE THE TEST THREAD READS IT, HENCE A THREAD-SAFE
	 * LIST.
	 */
	private final List<Hit> hits = new CopyOnWriteArrayList<>();
	private final List<Object> answers = new ArrayList<>();
	/**
	 * HOLDS THE /slow HANDLER UNTIL COUNTED DOWN, SO A TEST CAN KEEP ONE REQUEST IN FLIGHT.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String url;
	/**
	 * A URL ON A PORT THAT WAS FREE A MOMENT AGO, USED AS AN UNREACHABLE ENVIRONMENT.
	 */
	private String offline;

	private static class Hit {
		String method, uri, body;
		Headers headers;
	}

	/**
	 * READS URL AND OFFLINE WHEN CONSTRUCTED, SO IT MUST BE BUILT AFTER THE SERVER HAS STARTED;
	 * INDEX 0 IS THE LIVE SERVER, INDEX 1 THE DEAD PORT.
	 */
	private class Configuration extends WebServicesConfiguration {
		Configuration() {
			ENVIRONMENTS = new String[]{url, offline};
			ENVIRONMENTS_NAMES = new String[]{"LOCAL", "OFFLINE"};
			DEFAULT_REQUEST_ERROR_MESSAGE = "DEFAULT ERROR";
		}

		@Override
		public VolleyError checkError(String data) {
			// A BODY BEGINNING WITH "ERROR" BECOMES AN ERROR CARRYING THAT BODY, SO /error, SENT
			// WITH STATUS 200, STILL REACHES THE ERROR LISTENER.
			return data.startsWith("ERROR") ? new VolleyError(data) : null;
		}
	}

	@Before
	public void startServer() throws Exception {
		// BINDING PORT 0 GETS A FREE PORT; CLOSING THE SOCKET LEAVES NOTHING LISTENING THERE.
		try (ServerSocket closed = new ServerSocket(0)) {
			offline = "http://127.0.0.1:" + closed.getLocalPort();
		}
		server = startServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
	}

	/**
	 * REGISTERS ONE HANDLER FOR EVERY PATH AND POINTS URL AT THE SERVER, SO THE LAST SERVER
	 * STARTED IS THE ONE A NEW CONFIGURATION USES.
	 */
	private HttpServer startServer(HttpServer httpServer, String scheme) {
		httpServer.createContext("/", exchange -> {
			Hit hit = new Hit();
			hit.method = exchange.getRequestMethod();
			hit.uri = exchange.getRequestURI().toString();
			hit.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			hit.headers = exchange.getRequestHeaders();
			hits.add(hit);

			String path = exchange.getRequestURI().getPath();
			// BY DEFAULT THE BODY ECHOES THE PATH: /next ANSWERS {"path":"/next"}, WHICH LETS
			// TESTS MATCH ANSWERS TO REQUESTS.
			byte[] body = ("{\"path\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
			if (path.equals("/slow")) {
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException ignored) {
				}
			} else if (path.equals("/cookie")) {
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
			} else if (path.equals("/xml")) {
				body = "<r><v>1</v></r>".getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/latin")) {
				// LATIN-1 BYTES, WHICH DECODE TO "ñandú" WHEN READ AS ISO-8859-1 BUT NOT AS UTF-8.
				body = "{\"name\":\"ñandú\"}".getBytes(StandardCharsets.ISO_8859_1);
			} else if (path.startsWith("/error") || path.equals("/fail")) {
				body = (path.equals("/fail") ? "oops" : "ERROR: bad").getBytes(StandardCharsets.UTF_8);
			}
			// ONLY /fail GETS STATUS 500; /error ANSWERS 200 AND IS AN ERROR ONLY THROUGH
			// CHECKERROR.
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A CACHED POOL ADDS THREADS AS NEEDED, SO A BLOCKED /slow DOES NOT HOLD UP OTHER HITS.
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.start();
		url = scheme + "://127.0.0.1:" + httpServer.getAddress().getPort();
		return httpServer;
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
		// CLEARS ANY PROCESS-WIDE COOKIE HANDLER SO COOKIES KEPT IN ONE TEST ARE NOT SENT IN THE
		// NEXT.
		CookieHandler.setDefault(null);
	}

	private WebServicesManager start(WebServicesConfiguration configuration, HashMap<String, String> dummyResponses) {
		DataManager.initialize(context, configuration, dummyResponses);
		return DataManager.getWebServicesManagerInstance();
	}

	/**
	 * BOTH LISTENERS APPEND TO ANSWERS, SO EACH ENTRY IS EITHER A PARSED RESPONSE OR A
	 * VOLLEYERROR.
	 */
	private CustomRequest<Object> request(int method, String path, String body) {
		return new CustomRequest<>(method, path, body, answers::add, answers::add);
	}

	/**
	 * IDLING RUNS POSTED DELIVERIES AND THE SLEEP GIVES NETWORK THREADS TIME; AFTER TEN SECONDS
	 * THE TEST FAILS.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * RETURNS THE FIRST ENTRY ADDED AFTER THE CALL, WHICH IS THIS REQUEST'S ANSWER ONLY WHILE NO
	 * OTHER REQUEST IS PENDING.
	 */
	private Object answer(CustomRequest<Object> request) throws InterruptedException {
		int before = answers.size();
		DataManager.getWebServicesManagerInstance().addRequest(request, "TAG");
		waitFor(() -> answers.size() > before);
		return answers.get(before);
	}

	private static String message(Object error) {
		return ((VolleyError) error).getMessage();
	}

	/**
	 * THE PICKER LISTS "DUMMY" AHEAD OF THE CONFIGURED NAMES, SO ITEM 2 IS OFFLINE; PICKING IT
	 * TOASTS THE URL AND SAVES THE CHOICE THAT A LATER INITIALIZE RESTORES.
	 */
	@Test
	public void environmentIsPickedSavedAndRestored() {
		Configuration configuration = new Configuration();
		WebServicesManager manager = start(configuration, null);
		assertEquals(url, configuration.getEnvironment());

		List<String> picked = new ArrayList<>();
		manager.configureEnvironment(Robolectric.buildActivity(Activity.class).setup().get(), picked::add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			names.add(dialog.getListView().getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("DUMMY", "LOCAL", "OFFLINE"), names);

		shadowOf(dialog).clickOnItem(2);
		assertEquals(Arrays.asList("OFFLINE"), picked);
		assertEquals(offline, ShadowToast.getTextOfLatestToast());

		Configuration restarted = new Configuration();
		start(restarted, null);
		assertEquals(offline, restarted.getEnvironment());
		assertEquals("OFFLINE", restarted.getEnvironmentName());
	}

	/**
	 * THE ISO-8859-1 SETTING, ASSIGNED IN A DOUBLE-BRACE INITIALIZER AFTER THE BASE CONSTRUCTOR,
	 * LETS "ñandú" SURVIVE DECODING, AND WHAT PARSERESPONSE RETURNS IS WHAT THE SUCCESS LISTENER
	 * RECEIVES.
	 */
	@Test
	public void requestReachesEnvironmentWithMethodBodyAndHeadersAndIsParsed() throws Exception {
		start(new Configuration() {{
			responseCodification = "ISO-8859-1";
		}}, null);
		CustomRequest<Object> request = new CustomRequest<Object>(Request.Method.PUT, "/latin", "{\"a\":1}", answers::add, answers::add) {
			@Override
			protected Object parseResponse(String data) {
				return "parsed " + data;
			}
		};
		request.setHeaders(Map.of("X-Token", "t1"));

		assertEquals("parsed {\"name\":\"ñandú\"}", answer(request));
		Hit hit = hits.get(0);
		assertEquals("PUT /latin {\"a\":1} t1", hit.method + " " + hit.uri + " " + hit.body + " " + hit.headers.getFirst("X-Token"));
	}

	/**
	 * A GET APPENDS ITS BODY STRING TO THE PATH; WHEN PARAMS ARE SET THEY ARE FORM-ENCODED AS THE
	 * BODY IN PLACE OF THE GIVEN ONE, " " BECOMING "+" AND "&" "%26".
	 */
	@Test
	public void getAppendsItsBodyToTheUrlAndParamsAreEncoded() throws Exception {
		start(new Configuration(), null);
		answer(request(Request.Method.GET, "/search", "?q=1"));
		CustomRequest<Object> post = request(Request.Method.POST, "/form", "ignored");
		post.setParams(Map.of("name", "a b&c"));
		answer(post);

		assertEquals("/search?q=1", hits.get(0).uri);
		assertEquals("name=a+b%26c", hits.get(1).body);
	}

	/**
	 * A BODY FLAGGED BY CHECKERROR KEEPS ITS OWN TEXT, WHILE A 500 STATUS AND AN UNREACHABLE
	 * SERVER BOTH FALL BACK TO THE CONFIGURED DEFAULT MESSAGE.
	 */
	@Test
	public void checkedErrorsHttpErrorsAndUnreachableServersReachTheErrorListener() throws Exception {
		start(new Configuration(), null);
		assertEquals("ERROR: bad", message(answer(request(Request.Method.POST, "/error", ""))));
		assertEquals("DEFAULT ERROR", message(answer(request(Request.Method.POST, "/fail", ""))));
		// THIS CONSTRUCTOR TAKES THE BASE URL FIRST, SENDING THE REQUEST TO THE DEAD PORT INSTEAD
		// OF THE SELECTED ENVIRONMENT.
		assertEquals("DEFAULT ERROR", message(answer(new CustomRequest<>(Request.Method.POST, offline, "/any", "", answers::add, answers::add))));
	}

	/**
	 * ADDREQUEST SENDS ONE REQUEST AT A TIME: WHILE /slow IS HELD NOTHING ELSE ARRIVES. CANCELLING
	 * "SLOW" GIVES ALL THREE TAGGED REQUESTS A CANCELERROR, AND THE TWO WAITING ONES ARE NEVER
	 * SENT.
	 */
	@Test
	public void requestsGoOneAfterAnotherAndACancelledOneGetsCancelError() throws Exception {
		WebServicesManager manager = start(new Configuration(), null);
		manager.addRequest(request(Request.Method.GET, "/slow", ""), "SLOW");
		manager.addRequest(request(Request.Method.GET, "/waiting", ""), "SLOW");
		manager.addRequest(request(Request.Method.GET, "/waiting", ""), "SLOW");
		manager.addRequest(request(Request.Method.GET, "/next", ""), "NEXT");
		waitFor(() -> !hits.isEmpty());
		Thread.sleep(300);
		assertEquals(1, hits.size());

		// NO IDLE IS NEEDED: THE THREE CANCEL ERRORS ARE ALREADY IN ANSWERS WHEN THE CALL RETURNS.
		manager.cancelRequest("SLOW");
		assertEquals(3, answers.size());
		assertTrue(answers.stream().allMatch(answer -> answer instanceof CancelError));
		release.countDown();
		waitFor(() -> answers.size() == 4);
		assertEquals("{\"path\":\"/next\"}", answers.get(3));
		assertEquals(2, hits.size());
	}

	/**
	 * THE LIST'S CALLBACK SNAPSHOTS ANSWERS, WHICH MUST ALREADY HOLD BOTH OF ITS OWN ANSWERS; A
	 * LATER IDLE CHECKS IT FIRES ONLY ONCE.
	 */
	@Test
	public void parallelRequestsAllAnswerAndTheListCallsBackOnceAfterTheLast() throws Exception {
		WebServicesManager manager = start(new Configuration(), null);
		List<List<Object>> callbacks = new ArrayList<>();
		CustomRequestParallelList list = new CustomRequestParallelList() {
			@Override
			public void onAllRequestsFinished() {
				callbacks.add(new ArrayList<>(answers));
			}
		};
		list.add(request(Request.Method.POST, "/b", ""));
		list.add(request(Request.Method.POST, "/c", ""));

		manager.addParallelRequest(request(Request.Method.POST, "/a", ""), "P");
		manager.addParallelRequestList(list, "P");
		waitFor(() -> answers.size() == 3 && callbacks.size() == 1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(answers.contains("{\"path\":\"/a\"}"));
		assertEquals(1, callbacks.size());
		assertTrue(callbacks.get(0).containsAll(Arrays.asList("{\"path\":\"/b\"}", "{\"path\":\"/c\"}")));
	}

	/**
	 * SELECTENVIRONMENT(-1) IS DUMMY MODE: THE LOOKUP KEY IS THE PATH UNLESS SETDUMMYFILENAME
	 * CHANGES IT, AND A MISSING KEY ENDS IN THE DEFAULT ERROR. SETUSEDUMMYRESPONSE ANSWERS FROM
	 * THE MAP EVEN ON A REAL ENVIRONMENT, AND EMPTY HITS SHOWS THE SERVER WAS NEVER CALLED.
	 */
	@Test
	public void dummyModeAnswersFromTheDummyResponsesWithoutTheServer() throws Exception {
		HashMap<String, String> dummies = new HashMap<>();
		dummies.put("/users", "{\"dummy\":1}");
		dummies.put("named", "NAMED");
		WebServicesManager manager = start(new Configuration(), dummies);
		manager.selectEnvironment(-1);

		assertEquals("{\"dummy\":1}", answer(request(Request.Method.GET, "/users", "")));
		CustomRequest<Object> named = request(Request.Method.GET, "/other", "");
		named.setDummyFileName("named");
		assertEquals("NAMED", answer(named));
		assertEquals("DEFAULT ERROR", message(answer(request(Request.Method.GET, "/missing", ""))));

		int[] callbacks = {0};
		CustomRequestParallelList list = new CustomRequestParallelList() {
			@Override
			public void onAllRequestsFinished() {
				callbacks[0]++;
			}
		};
		list.add(request(Request.Method.GET, "/users", ""));
		manager.addParallelRequestList(list, "D");
		waitFor(() -> callbacks[0] == 1);

		manager.selectEnvironment(0);
		CustomRequest<Object> single = request(Request.Method.GET, "/users", "");
		single.setUseDummyResponse(true);
		assertEquals("{\"dummy\":1}", answer(single));
		assertTrue(hits.isEmpty());
	}

	/**
	 * WITH SHOW_REQUEST_LOGS ON, THE LOG DIALOG SHOWS JSON REQUESTS AND XML RESPONSES INDENTED BY
	 * FOUR SPACES, AND A NULL BODY LEAVES AN EMPTY LINE; COPY PUTS THE EXACT TEXT ON THE CLIPBOARD
	 * AND CLOSES THE DIALOG.
	 */
	@Test
	public void logDialogShowsPrettyRequestsAndResponsesCopiesAndCloses() throws Exception {
		WebServicesManager manager = start(new Configuration() {{
			SHOW_REQUEST_LOGS = true;
		}}, null);
		answer(request(Request.Method.POST, "/xml", "{\"a\":1}"));
		answer(request(Request.Method.GET, "/plain", null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		manager.showLog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String log = ((TextView) dialog.findViewById(R.id.tvLog)).getText().toString();
		assertTrue(log, log.contains("REQUEST\n{\n    \"a\": 1\n}") && log.contains("RESPONSE\n") && log.contains("\n    <v>1</v>")
				&& log.contains("/plain\nREQUEST\n\n"));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyDialog).getVisibility());

		dialog.findViewById(R.id.btnCopy).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Added to clipboard", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		manager.showLog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.btnClose).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(second.isShowing());
	}

	/**
	 * JSON IS INDENTED BY FOUR SPACES, WHILE TEXT THAT IS NOT JSON COMES BACK UNCHANGED INSTEAD OF
	 * THROWING.
	 */
	@Test
	public void formatterIndentsJsonArraysAndLeavesPlainTextAlone() {
		assertEquals("[\n    1,\n    2\n]", Formatter.toPrettyString("[1,2]"));
		assertEquals("plain text", Formatter.toPrettyString("plain text"));
	}

	/**
	 * INITIALIZE EMPTIES THE OLD FILE; A REQUEST LINE JOINS PATH AND BODY WITH NOTHING BETWEEN, SO
	 * /echo WITH "hi" WRITES "/echohi", AND A 500 WRITES ITS BODY "oops" AS AN ERROR LINE.
	 */
	@Test
	public void logFileIsEmptiedAtSetUpAndGetsRequestsResponsesAndErrors() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "requests.log");
		Files.writeString(file.toPath(), "old\n");
		start(new Configuration() {{
			SHOW_REQUEST_LOGS_FILE = true;
			FILE_LOG = "requests.log";
		}}, null);
		assertEquals("", Files.readString(file.toPath()));

		answer(request(Request.Method.POST, "/echo", "hi"));
		answer(request(Request.Method.POST, "/fail", ""));
		assertEquals("REQUEST: /echohi\nRESPONSE: /echo {\"path\":\"/echo\"}\nREQUEST: /fail\nERROR:  oops\n", Files.readString(file.toPath()));
	}

	/**
	 * THE SET-COOKIE FROM /cookie COMES BACK AS THE COOKIE HEADER ON THE NEXT REQUEST.
	 */
	@Test
	public void savedCookieIsSentBack() throws Exception {
		start(new Configuration() {{
			SAVECOOKIES = true;
		}}, null);
		answer(request(Request.Method.GET, "/cookie", ""));
		answer(request(Request.Method.GET, "/next", ""));
		assertEquals("session=abc", hits.get(1).headers.getFirst("Cookie"));
	}

	/**
	 * A FRESH SELF-SIGNED KEY MAKES THE FIRST HTTPS REQUEST FAIL WITH THE DEFAULT ERROR, AND
	 * SETCERTIFIED LETS THE SAME REQUEST SUCCEED; THE PROCESS-WIDE HTTPS DEFAULTS ARE PUT BACK SO
	 * LATER TESTS STILL VERIFY CERTIFICATES.
	 */
	@Test
	public void httpsToASelfSignedServerNeedsACertified() throws Exception {
		File keystore = File.createTempFile("server", ".p12");
		// KEYTOOL MUST CREATE THE STORE ITSELF AND REJECTS AN EMPTY EXISTING FILE, SO ONLY THE
		// TEMP PATH IS KEPT.
		keystore.delete();
		char[] password = "secret".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
				"-storepass", "secret", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=localhost", "-validity", "2")
				.inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keystore), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keys.getKeyManagers(), null, null);
		HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		// ALSO REPOINTS URL, SO THE CONFIGURATION BUILT BELOW USES THE HTTPS SERVER AS ENVIRONMENT
		// 0; THE HTTP SERVER STAYS UP UNTIL THE AFTER METHOD STOPS IT.
		startServer(httpsServer, "https");

		SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		try {
			WebServicesManager manager = start(new Configuration(), null);
			assertEquals("DEFAULT ERROR", message(answer(request(Request.Method.GET, "/secure", ""))));

			manager.setCertified(new BaseCertified());
			assertEquals("{\"path\":\"/secure\"}", answer(request(Request.Method.GET, "/secure", "")));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
			httpsServer.stop(0);
		}
	}
}
