/*
 * Sends Volley requests for the environment the user picked, either one at a time through a main
 * queue or side by side through extra queues, and keeps a text log of requests and responses. The
 * constructor stores the configuration in a static field that requests read. It then restores the
 * saved environment, which builds the main queue and registers this manager as its finish
 * listener, and it can also empty the log file and install a cookie manager. addRequest sends a
 * request at once when none is running and otherwise queues it, and onRequestFinished starts the
 * next queued one. Cancelling by tag covers the main queue, the parallel queues and the waiting
 * requests.
 */
package com.tm.datamanager.webservicesmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tm.datamanager.DataManager;
import com.tm.datamanager.webservicesmanager.certifieds.BaseCertified;

import com.tm.datamanager.webservicesmanager.configurations.DummyResponses;
import com.tm.datamanager.webservicesmanager.configurations.WebServicesConfiguration;
import com.tm.datamanager.webservicesmanager.formatters.Formatter;
import com.tm.datamanager.webservicesmanager.requests.CustomRequest;
import com.tm.datamanager.webservicesmanager.requests.CustomRequestParallelList;
import com.tm.datamanager.webservicesmanager.requests.DummyRequestQueue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServicesManager implements RequestQueue.RequestFinishedListener {
	private Context context;
	private RequestQueue requestQueue;
	/**
	 * Replaced by the configuration's certified on every environment selection or set directly;
	 * when not null, allowAllSSL is called on it before an https URL is sent.
	 */
	private BaseCertified certified;

	// THE REQUEST THAT ADDREQUEST HAS SENT AND THE ONES WAITING FOR IT TO FINISH; A CANCELLED ONE MAY FINISH ON A VOLLEY THREAD,
	// SO BOTH ARE CHANGED TOGETHER UNDER THE MANAGER'S LOCK
	private Request currentRequest;
	private ConcurrentLinkedDeque<Request> queue = new ConcurrentLinkedDeque<>();
	/**
	 * Extra queues from addParallelRequest and addParallelRequestList; a finish listener removes
	 * each one, and cancelRequest walks whatever is still listed.
	 */
	private CopyOnWriteArrayList<RequestQueue> parallelRequestQueues = new CopyOnWriteArrayList<>();

	// AQUI VAMOS GUARDANDO LOS LOG DE LAS REQUEST DE FORMA TEMPORAL POR SI LUEGO QUEREMOS ACCEDER A ELLOS A TRAVES DE LA DIALOG
	public StringBuffer bufferLog = new StringBuffer();

	/**
	 * Static so requests read the base URL, retry values, logging switches and error checks
	 * without a manager reference; each new manager replaces it for all requests.
	 */
	public static WebServicesConfiguration configuration;
	/**
	 * One Volley queue shared by every manager outside dummy mode and kept across environment
	 * changes.
	 */
	static RequestQueue requestQueueInstance;

	public WebServicesManager(Context context, WebServicesConfiguration webServicesConfiguration, HashMap<String, String> dummyResponses) {
		this.context = context;
		configuration = webServicesConfiguration;

		if (dummyResponses != null) {
			DummyResponses.DUMMY_RESPONSES = dummyResponses;
		}

		// Restores the index saved by selectEnvironment; -1 means dummy mode.
		selectEnvironment(DataManager.getPreferencesManagerInstance().getIntValue("ENVIRONMENT"));
		requestQueue = generateRequestQueue();
		requestQueue.addRequestFinishedListener(this);

		// Opening the file with append off truncates it, so file logging starts empty for each
		// manager.
		if (webServicesConfiguration.isSHOW_REQUEST_LOGS_FILE()) {
			generateLogFile();
   		}

		if (webServicesConfiguration.isSAVECOOKIES()) {
			// Set as the process-wide default, so HttpURLConnection traffic stores and sends
			// cookies from any server.
			CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ));
		}
	}

	public void showLog(Context context) {
		// The dialog copies the buffer into its view when created, so entries added while it is
		// open appear only when it is opened again.
		new LogDialog(context, bufferLog).show();
	}

	public void addToBufferLog(String data, String title, String url) {
		// Each entry is a timestamp, the URL, the title and the pretty-printed data, followed by
		// blank lines; hh is a 12-hour clock with no AM/PM marker.
		bufferLog.append(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date()) + "\n");
		bufferLog.append(url + "\n");
		bufferLog.append(title + "\n");

		data = Formatter.toPrettyString(data);
		bufferLog.append(data + "\n\n\n");
	}

	private void generateLogFile() {
		File root = Environment.getExternalStorageDirectory();
		File log = new File(root.getAbsolutePath()+"/" + configuration.getFILE_LOG() );

		FileWriter pw;
		try {
			pw = new FileWriter(log, false);
			pw.append("");
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dummy mode returns a new fake queue on every call; otherwise the static Volley queue is
	 * created once from the application context and reused.
	 */
	private RequestQueue generateRequestQueue() {
		if (configuration.isDUMMY()) {
			return new DummyRequestQueue(context);
		} else {
			if (requestQueueInstance == null) {
				requestQueueInstance = Volley.newRequestQueue(context.getApplicationContext());
			}
			return requestQueueInstance;
		}
	}

	@Override
	public synchronized void onRequestFinished(Request request) {
		if (request == currentRequest) {
			currentRequest = queue.pollFirst();
			if (currentRequest != null) {
				requestQueue.add(currentRequest);
			}
		}
	}

	public void addRequest(Request request, String tag) {
		// Requests flagged for a dummy response skip the tag, retry policy, logging and serial
		// line and go to a one-off fake queue; any request that is not a CustomRequest fails this
		// cast.
		if (((CustomRequest) request).useDummyResponse()) {
			new DummyRequestQueue(context).add(request);
			return;
		}

		request.setTag(tag);
		configureRetryPolicy(request);

		if (certified != null && request.getUrl().contains("https://")) {
			certified.allowAllSSL();
		}

		((CustomRequest) request).printRequest();

		// The check and the send or enqueue share the lock with onRequestFinished, so a finish on
		// another thread cannot fall between them and leave a request queued with nothing running.
		synchronized (this) {
			if (currentRequest == null) {
				currentRequest = request;
				requestQueue.add(request);
			} else {
				queue.addLast(request);
			}
		}
	}

	public void addParallelRequest(Request request, String tag) {
		// Outside dummy mode this is the shared main queue, so the request starts at once beside
		// any serial request instead of waiting in line.
		final RequestQueue requestQueue = generateRequestQueue();
		request.setTag(tag);
		configureRetryPolicy(request);

		if (certified != null && request.getUrl().contains("https://")) {
			certified.allowAllSSL();
		}

		((CustomRequest) request).printRequest();

		requestQueue.add(request);
		requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
			@Override
			public void onRequestFinished(Request request) {
				parallelRequestQueues.remove(requestQueue);
			}
		});

		// Listed so cancelRequest can also cancel the tag here.
		parallelRequestQueues.add(requestQueue);
	}

	/**
	 * Each request gets its own new queue, so all run at once; when one finishes, its queue is
	 * stopped, its cache cleared and unlisted, and finishRequest is called on the list.
	 */
	public void addParallelRequestList(final CustomRequestParallelList requestList, String tag) {

		for (CustomRequest request : requestList) {
			final RequestQueue parallelrequestQueue;
			if (configuration.isDUMMY()) {
				parallelrequestQueue = new DummyRequestQueue(context);
			} else {
				parallelrequestQueue = Volley.newRequestQueue(context.getApplicationContext());
			}

			request.setTag(tag);
			configureRetryPolicy(request);

			request.printRequest();

			parallelrequestQueue.add(request);

			if (certified != null && request.getUrl().contains("https://")) {
				certified.allowAllSSL();
			}

			parallelrequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
				@Override
				public void onRequestFinished(Request request) {
					parallelrequestQueue.stop();
					parallelrequestQueue.getCache().clear();
					parallelRequestQueues.remove(parallelrequestQueue);

					requestList.finishRequest();
				}
			});

			parallelRequestQueues.add(parallelrequestQueue);
		}
	}

	private void configureRetryPolicy(Request request) {
		// Volley's policy takes timeout in ms, retry count and backoff multiplier; e.g. 10000, 1
		// and 1.0 give a 10 s first try and one retry of 20 s, since each retry adds timeout times
		// multiplier.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(configuration.getTIMEOUT(),
				configuration.getATTEMPTS(),
				configuration.getBACKOFFMULTIPLIER());
		request.setRetryPolicy(policy);
	}

	public void cancelRequest(String tag) {
		// Cancels the tag among requests already handed to the main Volley queue; those still held
		// in this manager's queue are removed and cancelled below.
		requestQueue.cancelAll(tag);
		
		for (RequestQueue requestQueue : parallelRequestQueues) {
			requestQueue.cancelAll(tag);
		}

		// Iterating this deque while removing from it is allowed; cancel on a CustomRequest also
		// reports a CancelError to its error listener.
		for (Request request : queue) {
			if (request.getTag().equals(tag)) {
				queue.remove(request);
				request.cancel();
			}
		}
	}

	public void configureEnvironment(final Context context, final OnEnvironmentSelectedListener onEnvironmentSelectedListener) {
		// DUMMY always comes first, so list position which maps to environment index which - 1;
		// with names [DEV, PRO], tapping PRO gives which 2 and index 1, tapping DUMMY gives -1.
		String[] environmentNames = new String[]{"DUMMY"};

		if (configuration.getENVIRONMENTS_NAMES() != null) {
			environmentNames = new String[configuration.getENVIRONMENTS_NAMES().length + 1];
			environmentNames[0] = "DUMMY";
			for (int i = 0; i < configuration.getENVIRONMENTS_NAMES().length; i++) {
				environmentNames[i + 1] = configuration.getENVIRONMENTS_NAMES()[i];
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("ENVIRONMENTS");
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice, environmentNames);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				selectEnvironment(which - 1);

				if (onEnvironmentSelectedListener != null) {
					onEnvironmentSelectedListener.onEnvironmentSelected(configuration.getEnvironmentName());
				}
				// Shows the base URL just chosen, which is empty in dummy mode.
				Toast.makeText(context, configuration.getEnvironment(), Toast.LENGTH_SHORT).show();
			}
		});
		builder.create().show();
	}

	/**
	 * Switches to dummy mode for -1 or to environment index which, rebuilding the main queue,
	 * storing the base URL and name, saving the index and taking that configuration's certified;
	 * an index past the arrays throws before anything is saved.
	 */
	public void selectEnvironment(int which) {
		configuration.setDUMMY(which == -1);
		// Later sends from addRequest and onRequestFinished go to this queue.
		requestQueue = generateRequestQueue();
		requestQueue.addRequestFinishedListener(this);

		configuration.setEnvironment(which == -1 ? "" : configuration.getENVIRONMENTS()[which]);
		configuration.setEnvironmentName(which == -1 ? "DUMMY" : configuration.getENVIRONMENTS_NAMES()[which]);
		DataManager.getPreferencesManagerInstance().setValue(which, "ENVIRONMENT");
		certified = configuration.getCertified();
	}

	public void setCertified(BaseCertified certified) {
		this.certified = certified;
	}

	public interface OnEnvironmentSelectedListener {
		void onEnvironmentSelected(String environmentName);
	}
}
