/*
 * Exercises the asynchronous web client against a JDK HttpServer bound to a free loopback port.
 * setUp registers endpoints that echo the request back as JSON, answer with text that is not JSON,
 * fail a set number of times, demand basic auth, answer after a delay or redirect. It also sets up
 * the shared config with error dialogs and auto-report off and no credentials. SendAsync calls
 * name this object and onEcho as the callback, which stores the outcome for waitFor. send and
 * sendError call ACGWebClient.sendRequest directly for the raw response or the error code.
 */
package com.mivanex.android.webclient;

import static com.bellalin.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.ACGErrorCodes;
import com.mivanex.android.errors.ACGErrorHandler;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.performance.ACGPerformanceCounter;
import com.mivanex.android.performance.ACGPerformanceManager;
import com.mivanex.android.performance.ACGPerformanceResult;
import com.mivanex.android.webclient.webcalling.ACGWebClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class ACGWebServiceTest {
	/** What the test server saw of a request */
	public static class Echo {
		public String Method;
		public String Body;
		public String Header;
		public String Default;
		public String ContentType;
	}

	private HttpServer mServer;
	private String mUrl;
	private Activity mActivity;
	/**
	 * Counts how many more /flaky requests answer 500 before it echoes. getAndDecrement may take
	 * it below zero, which still means echo.
	 */
	private final AtomicInteger mFailuresLeft = new AtomicInteger();
	/**
	 * volatile because the callback may arrive on a thread other than the polling test thread.
	 */
	private volatile boolean mCalledBack;
	private volatile Echo mEcho;
	private volatile Exception mError;

	@Before
	public void setUp() throws IOException {
		// Port 0 picks a free port, which is read back below for mUrl.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/echo", this::echo);
		mServer.createContext("/text", _exchange -> send(_exchange, 200, "not json"));
		mServer.createContext("/flaky", _exchange -> {
			if (mFailuresLeft.getAndDecrement() > 0) {
				send(_exchange, 500, "");
			} else {
				echo(_exchange);
			}
		});
		mServer.createContext("/basic", _exchange -> {
			// Only this exact Basic header, for the user and password the login-dialog test types,
			// is echoed. Anything else gets 401 with a Basic challenge.
			String expected = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
			if (expected.equals(_exchange.getRequestHeaders().getFirst("Authorization"))) {
				echo(_exchange);
			} else {
				_exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
				send(_exchange, 401, "");
			}
		});
		mServer.createContext("/slow", _exchange -> {
			try {
				// One second is longer than the 200 ms timeout that failuresMapToErrorCodes sets.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// answer at once
			}
			echo(_exchange);
		});
		// /loop redirects to itself endlessly, so only the redirect limit ends it.
		mServer.createContext("/loop", _exchange -> redirect(_exchange, "/loop"));
		mServer.createContext("/moved", _exchange -> redirect(_exchange, "/echo"));
		mServer.start();
		mUrl = "http://localhost:" + mServer.getAddress().getPort();

		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ACGConfig.initialize(mActivity);
		ACGConfig.ErrorConfig.setWebErrorsShowDialog(false);
		ACGConfig.ErrorConfig.setWebErrorsAutoReport(false);
		ACGConfig.CredentialsConfig.setCredentials(null, null);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		ACGConfig.CredentialsConfig.setCredentials(null, null);
		ACGConfig.WebConfig.setRequestTimeout(-1);
		ACGConfig.WebConfig.setMaxRedirects(-1);
		// The static dialog flags are cleared in case a test ended with a dialog open.
		ACGErrorHandler.sShowingErrorDialog = false;
		ACGErrorHandler.sShowingAuthDialog = false;
	}

	private void echo(HttpExchange _exchange) throws IOException {
		Echo echo = new Echo();
		echo.Method = _exchange.getRequestMethod();
		echo.Body = new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		echo.Header = _exchange.getRequestHeaders().getFirst("X-Test");
		echo.Default = _exchange.getRequestHeaders().getFirst("X-Default");
		echo.ContentType = _exchange.getRequestHeaders().getFirst("Content-Type");
		send(_exchange, 200, new Gson().toJson(echo));
	}

	private static void redirect(HttpExchange _exchange, String _location) throws IOException {
		_exchange.getResponseHeaders().add("Location", _location);
		send(_exchange, 302, "");
	}

	private static void send(HttpExchange _exchange, int _status, String _body) throws IOException {
		byte[] bytes = _body.getBytes(StandardCharsets.UTF_8);
		_exchange.getResponseHeaders().add("Content-Type", "application/json");
		// For HttpExchange, -1 means no body, whereas 0 would mean a chunked body of unknown
		// length.
		_exchange.sendResponseHeaders(_status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = _exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The callback named in each call */
	public void onEcho(Echo _echo, Exception _ex) {
		mEcho = _echo;
		mError = _ex;
		// The flag is set after the result and the error, so a waiter that sees it true also sees
		// both.
		mCalledBack = true;
	}

	private void sendAndWait(String _path, String _identifier) {
		mCalledBack = false;
		// Unlike the first test, which passes false and starts the thread itself, the final true
		// lets the call run without a separate start.
		ACGWebService.SendAsync(CallType.Get, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + _path, null, Echo.class, null, _identifier, true);
		waitFor(() -> mCalledBack);
	}

	private Dialog waitForDialog() {
		// The latest dialog must exist and be showing, since an error dialog opens only after the
		// call has failed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog _dialog, int _id) {
		_dialog.findViewById(_id).performClick();
	}

	@Test
	public void sendAsyncSendsHeadersAndBodyAndCallsBackWithTheResponse() {
		ACGConfig.WebConfig.setDefaultHeader("X-Default", "everywhere");
		int id = ACGWebService.SendAsync(CallType.Post, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + "/echo", new int[] { 1, 2 }, Echo.class, null, "echo", false);
		// The thread is looked up by the returned id before it starts, so a per-call header can be
		// added. The default header from the config is sent as well.
		ACGWebService.threadForId(id).mWebClient.setHeader("X-Test", "task");
		ACGWebService.threadForId(id).start();
		waitFor(() -> mCalledBack);

		assertNull(mError);
		assertEquals("POST", mEcho.Method);
		// The int array goes out as the JSON [1,2], with the UTF-8 JSON content type.
		assertEquals("[1,2]", mEcho.Body);
		assertEquals("task", mEcho.Header);
		assertEquals("everywhere", mEcho.Default);
		assertEquals("application/json; charset=UTF-8", mEcho.ContentType);
		// Once the call has finished, the id no longer maps to a thread.
		assertNull(ACGWebService.threadForId(id));
	}

	@Test
	public void performanceIsKeptPerIdentifierAndPersisted() throws Exception {
		sendAndWait("/echo", "performance");
		mFailuresLeft.set(1);
		// /echo succeeds and /flaky fails once, giving 1 success out of 2 calls under the shared
		// identifier.
		sendAndWait("/flaky", "performance");

		String info = ACGPerformanceManager.displayAllPerformanceInfo();
		assertTrue(info, info.contains("KEY: performance Stats ------\nTotal successfull calls: 1/2"));
		assertTrue(mActivity.getSharedPreferences("acg_web_performance.txt", Context.MODE_PRIVATE).contains("performance"));

		// a new process reads the kept figures
		Field results = ACGPerformanceManager.class.getDeclaredField("sPerformanceResults");
		results.setAccessible(true);
		// Nulling the private cache makes getPerformance load from acg_web_performance.txt, where
		// both attempts are still counted.
		results.set(null, null);
		assertEquals(2, ACGPerformanceManager.getPerformance("performance").mTotalAttempts);

		// a time that the first attempt did not measure averages only the measured ones
		ACGPerformanceCounter counter = new ACGPerformanceCounter();
		// The first attempt leaves mWebRequestTime unset and is marked false, so the average is
		// 100 / 1 = 100 rather than 100 / 2 = 50.
		counter.addAttempt(new ACGPerformanceResult(), false);
		ACGPerformanceResult measured = new ACGPerformanceResult();
		measured.mWebRequestTime = 100;
		counter.addAttempt(measured, true);
		assertEquals(100, counter.mOverallResult.mWebRequestTime);
	}

	@Test
	public void httpAndParseErrorsReachTheCallbackWhenDialogsAreOff() {
		mFailuresLeft.set(1);
		sendAndWait("/flaky", "flaky");

		ACGException error = (ACGException) mError;
		assertEquals(ACGErrorCodes.HTTP_ERROR, error.mErrorCode);
		// The HTTP status is kept as the inner code.
		assertEquals(500, error.mInnerExceptionCode);

		sendAndWait("/text", "text");
		// A 200 answer whose body is not JSON fails while parsing.
		assertEquals(ACGErrorCodes.DESERIALIZE_ERROR, ((ACGException) mError).mErrorCode);
	}

	@Test
	public void errorDialogCancelsOrRetriesTheCall() throws InterruptedException {
		ACGConfig.ErrorConfig.setWebErrorsShowDialog(true);
		mFailuresLeft.set(1);
		ACGWebService.SendAsync(CallType.Get, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + "/flaky", null, Echo.class, null, "echo", true);
		// the activity goes away after the error came, before its dialog opens
		for (int i = 0; i < 2000 && !ACGErrorHandler.sShowingErrorDialog; i++) {
			Thread.sleep(5);
		}
		ACGWebUtilsHelper.setActiveContext(null);
		// The dialog still opens with no active context. Pressing view 4 delivers the HTTP error
		// to the callback.
		click(waitForDialog(), 4);
		waitFor(() -> mCalledBack);
		assertEquals(ACGErrorCodes.HTTP_ERROR, ((ACGException) mError).mErrorCode);
		ACGWebUtilsHelper.setActiveContext(mActivity);

		mCalledBack = false;
		mFailuresLeft.set(1);
		ACGWebService.SendAsync(CallType.Get, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + "/flaky", null, Echo.class, null, "echo", true);
		Dialog dialog = waitForDialog();
		assertEquals("Report", ((Button) dialog.findViewById(11)).getText().toString());
		// Pressing view 3 repeats the request. mFailuresLeft was used up by the first failure, so
		// the retry echoes and the callback gets no error.
		click(dialog, 3);
		waitFor(() -> mCalledBack);
		assertNull(mError);
		assertEquals("GET", mEcho.Method);
	}

	@Test
	public void unauthorizedOpensTheLoginDialogWhoseLoginRetriesWithBasicCredentials() {
		ACGWebService.SendAsync(CallType.Get, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + "/basic", null, Echo.class, null, "basic", true);
		// A 401 opens a dialog here too, and pressing view 4 ends the call with AUTH_ERROR.
		click(waitForDialog(), 4);
		waitFor(() -> mCalledBack);
		assertEquals(ACGErrorCodes.AUTH_ERROR, ((ACGException) mError).mErrorCode);

		mCalledBack = false;
		ACGWebService.SendAsync(CallType.Get, this, "onEcho", mActivity, null, ParseType.JSON, ParseType.JSON, mUrl + "/basic", null, Echo.class, null, "basic", true);
		Dialog dialog = waitForDialog();
		((EditText) dialog.findViewById(7)).setText("ann");
		((EditText) dialog.findViewById(6)).setText("secret");
		click(dialog, 3);
		waitFor(() -> mCalledBack);
		assertNull(mError);
		assertEquals("GET", mEcho.Method);
		assertEquals("ann", ACGConfig.CredentialsConfig.getUserName());
	}

	@Test
	public void unauthorizedWithNoActiveActivityFailsEachCallWithAuthError() {
		ACGWebUtilsHelper.setActiveContext(null);
		// The call is repeated so that the second call must fail with AUTH_ERROR just like the
		// first.
		for (int i = 0; i < 2; i++) {
			sendAndWait("/basic", "basic");
			assertEquals(ACGErrorCodes.AUTH_ERROR, ((ACGException) mError).mErrorCode);
		}
	}

	@Test
	public void failuresMapToErrorCodes() throws Exception {
		// An unknown path gets a 404 from HttpServer. A host under .invalid never resolves, and
		// the space makes the URI invalid. /slow outlasts the 200 ms timeout, and a stopped server
		// refuses the connection.
		assertEquals(ACGErrorCodes.HTTP_ERROR, sendError(mUrl + "/none"));
		assertEquals(ACGErrorCodes.NOT_FOUND_ERROR, sendError("http://no-such-host.invalid/"));
		assertEquals(ACGErrorCodes.INVALID_URI, sendError("http://bad host/"));
		ACGConfig.WebConfig.setRequestTimeout(200);
		assertEquals(ACGErrorCodes.TIMEOUT_ERROR, sendError(mUrl + "/slow"));
		mServer.stop(0);
		assertEquals(ACGErrorCodes.NETWORK_ERROR, sendError(mUrl + "/echo"));
	}

	@Test
	public void redirectsAreFollowedWithinTheConfiguredLimits() throws Exception {
		// /moved redirects once to /echo and succeeds. /loop fails once the redirect limit is
		// reached, and with a limit of 0 even a single redirect fails.
		assertEquals(200, send(mUrl + "/moved").getStatusLine().getStatusCode());
		assertEquals(ACGErrorCodes.NETWORK_ERROR, sendError(mUrl + "/loop"));
		ACGConfig.WebConfig.setMaxRedirects(0);
		assertEquals(ACGErrorCodes.NETWORK_ERROR, sendError(mUrl + "/moved"));
	}

	@Test
	public void sslErrorsAreIgnoredOrTheCustomCertificateTrustedWhenConfigured() throws Exception {
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		// The server's key pair is loaded from a PKCS12 test resource. Its certificate is not
		// trusted by default, hence SSL_ERROR first.
		serverKeys.load(getClass().getResourceAsStream("/localhost.p12"), "changeit".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(serverKeys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/echo", this::echo);
		server.start();
		String url = "https://localhost:" + server.getAddress().getPort() + "/echo";
		try {
			assertEquals(ACGErrorCodes.SSL_ERROR, sendError(url));
			ACGConfig.WebConfig.setIgnoreSSLErrors(true);
			assertEquals(200, send(url).getStatusLine().getStatusCode());
			ACGConfig.WebConfig.setIgnoreSSLErrors(false);
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			// Loading with null gives an empty keystore, into which only the server's certificate
			// is put as trusted.
			trusted.load(null, null);
			trusted.setCertificateEntry("localhost", serverKeys.getCertificate("localhost"));
			ACGWebUtilsHelper.setCustomKeyStore(trusted);
			assertEquals(200, send(url).getStatusLine().getStatusCode());
		} finally {
			// These are reset in finally so a failed assertion cannot leave SSL checks off or the
			// custom store in place for later tests.
			ACGConfig.WebConfig.setIgnoreSSLErrors(false);
			ACGWebUtilsHelper.setCustomKeyStore(null);
			server.stop(0);
		}
	}

	private static HttpResponse send(String _url) throws ACGException {
		// A bare task with no callback is enough for a direct, synchronous sendRequest.
		ACGWebTask task = new ACGWebTask(null, null, null, null, _url, null, null, ParseType.JSON, ParseType.JSON, CallType.Get, "direct", 0);
		return ACGWebClient.sendRequest(task, _url, CallType.Get, null, ParseType.JSON, ParseType.JSON);
	}

	private static ACGErrorCodes sendError(String _url) {
		try {
			send(_url);
		} catch (ACGException e) {
			return e.mErrorCode;
		}
		// Reaching this line means the call succeeded where a failure was expected.
		throw new AssertionError("no error for " + _url);
	}
}
