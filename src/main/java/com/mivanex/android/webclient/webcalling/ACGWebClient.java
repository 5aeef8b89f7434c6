/*
 * sendRequest converts the URL, method and body once, then loops. On each pass, openConnection
 * builds a fresh connection with timeouts, SSL settings, headers, credentials and body. The status
 * then decides whether to retry with credentials, follow a redirect, throw or return.
 * openConnection turns off automatic redirects, so the loop follows them by hand; this lets it
 * count them, detect repeats and switch a 303 to GET. toHttpResponse copies a successful answer
 * fully into memory and closes the connection, and the catch blocks map Java exceptions to
 * ACGErrorCodes.
 */
package com.mivanex.android.webclient.webcalling;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.ACGErrorCodes;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.utils.ACGBase64Coder;
import com.mivanex.android.webclient.ACGWebTask;
import com.mivanex.android.webclient.ACGWebUtilsHelper;
import com.mivanex.android.webclient.CallType;
import com.mivanex.android.webclient.ParseType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends the request of an {@link ACGWebTask} over HttpURLConnection and hands the answer back as an
 * HttpResponse whose entity ACGObjectSerializer reads. Honours ACGConfig.WebConfig and the credentials
 * kept by ACGWebUtilsHelper, and reports every failure as an {@link ACGException}.
 */
public class ACGWebClient
{
	/** Redirects followed when ACGConfig.WebConfig sets no maximum (-1) */
	private static final int DEFAULT_MAX_REDIRECTS = 50;

	/**
	 * Send a request and read its whole response
	 *
	 * @param _task Task whose headers are written to the request
	 * @param _url Url that will be called
	 * @param _callMethodType HTTP method of the request
	 * @param _serializedObject Request body, sent for Post and Put
	 * @param _requestContentType Content type of the request body
	 * @param _responseContentType Content type expected back
	 * @return Response with its entity in memory
	 * @throws ACGException HTTP_ERROR with the status for a status of 400 or more, or the code of the failure
	 */
	public static HttpResponse sendRequest(ACGWebTask _task, String _url, CallType _callMethodType, Object _serializedObject, ParseType _requestContentType, ParseType _responseContentType) throws ACGException
	{
		try
		{
			// Parsing through URI first rejects strings that URL alone accepts, such as ones with
			// spaces, and reports them as INVALID_URI.
			URL url = new URI(_url).toURL();
			// Locale.US keeps the upper-casing of the CallType name independent of the device
			// language.
			String method = _callMethodType.name().toUpperCase(Locale.US);
			// The body is turned into bytes once, before the loop, so a stream body that can be
			// read only once is still there for a credential retry or a redirect.
			byte[] body = toBytes(_serializedObject);
			boolean sendCredentials = ACGConfig.CredentialsConfig.getShouldAlwaysSendCredentials();
			// -1 means no maximum is configured and 50 is used; a configured 3 lets three
			// redirects through and throws on the fourth.
			int maxRedirects = ACGConfig.WebConfig.getMaxRedirects() == -1 ? DEFAULT_MAX_REDIRECTS : ACGConfig.WebConfig.getMaxRedirects();
			int redirects = 0;
			// Every URL requested, the first included, is recorded, so a redirect back to any
			// earlier URL counts as circular.
			Set<String> visited = new HashSet<String>();
			visited.add(url.toString());

			while (true)
			{
				HttpURLConnection connection = openConnection(_task, url, method, body, _requestContentType, sendCredentials);
				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");

				// Answer a Basic challenge once with the stored credentials
				String challenge = connection.getHeaderField("WWW-Authenticate");
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED && !sendCredentials && ACGWebUtilsHelper.getUserName() != null
						&& challenge != null && challenge.trim().toLowerCase(Locale.US).startsWith("basic"))
				{
					connection.disconnect();
					// The retry happens at most once: with sendCredentials now true, a second 401
					// falls through to the status >= 400 branch and throws HTTP_ERROR with 401.
					sendCredentials = true;
				}
				else if (status >= 300 && status < 400 && location != null)
				{
					connection.disconnect();
					url = new URL(url, location);

					// The counter rises before the check, so with a maximum of 2 the third
					// redirect throws.
					if (++redirects > maxRedirects)
					{
						throw new ACGException(ACGErrorCodes.NETWORK_ERROR, "Maximum redirects (" + maxRedirects + ") exceeded");
					}
					// HashSet.add returns false for a URL already seen; when circular redirects
					// are allowed, the loop continues and is still bounded by maxRedirects.
					if (!visited.add(url.toString()) && !ACGConfig.WebConfig.getAllowCircularRedirects())
					{
						throw new ACGException(ACGErrorCodes.NETWORK_ERROR, "Circular redirect to " + url);
					}
					// Only 303 changes the request to a bodyless GET; other 3xx codes resend the
					// same method and body to the new URL.
					if (status == HttpURLConnection.HTTP_SEE_OTHER)
					{
						method = "GET";
						body = new byte[0];
					}
				}
				else if (status >= 400)
				{
					connection.disconnect();
					// The status is passed as the third argument, with no message.
					throw new ACGException(ACGErrorCodes.HTTP_ERROR, null, status);
				}
				else
				{
					// Reached for statuses below 300, and also for a 3xx without a Location
					// header, which is returned like any other response.
					return toHttpResponse(connection, status);
				}
			}
		}
		catch (UnknownHostException e)
		{
			// The specific IOException subtypes are caught before the final IOException catch,
			// which takes the rest, such as read errors.
			throw new ACGException(ACGErrorCodes.NOT_FOUND_ERROR, e);
		}
		catch (SocketTimeoutException e)
		{
			throw new ACGException(ACGErrorCodes.TIMEOUT_ERROR, e);
		}
		catch (SSLException | GeneralSecurityException e)
		{
			throw new ACGException(ACGErrorCodes.SSL_ERROR, e);
		}
		catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
		{
			// IllegalArgumentException also covers URI.toURL on a URI that is not absolute.
			throw new ACGException(ACGErrorCodes.INVALID_URI, e);
		}
		catch (IOException e)
		{
			throw new ACGException(ACGErrorCodes.NETWORK_ERROR, e);
		}
	}

	/**
	 * Open a connection with the configured timeout, SSL settings, headers and body
	 */
	private static HttpURLConnection openConnection(ACGWebTask _task, URL _url, String _method, byte[] _body, ParseType _requestContentType, boolean _sendCredentials) throws IOException, GeneralSecurityException
	{
		HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
		// Automatic redirects are off so every 3xx reaches the loop in sendRequest.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(_method);

		// A negative timeout keeps the connection's defaults, while 0 is passed through and means
		// no timeout for HttpURLConnection.
		if (ACGConfig.WebConfig.getRequestTimeout() >= 0)
		{
			connection.setConnectTimeout(ACGConfig.WebConfig.getRequestTimeout());
			connection.setReadTimeout(ACGConfig.WebConfig.getRequestTimeout());
		}

		if (connection instanceof HttpsURLConnection)
		{
			configureSSL((HttpsURLConnection) connection);
		}

		// the task's own headers are written last so that they win over the defaults
		for (Map.Entry<String, String> header : ACGWebUtilsHelper.getDefaultHeaders().entrySet())
		{
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		for (Map.Entry<String, String> header : _task.mHeaders.entrySet())
		{
			connection.setRequestProperty(header.getKey(), header.getValue());
		}

		// The user name is checked again, so a configuration that always sends credentials adds no
		// header when no user is stored.
		if (_sendCredentials && ACGWebUtilsHelper.getUserName() != null)
		{
			connection.setRequestProperty("Authorization", ACGBase64Coder.getBasicAuthString(ACGWebUtilsHelper.getUserName(), ACGWebUtilsHelper.getPassword()));
		}

		// Only POST and PUT write a body; other methods, including the GET after a 303, send none.
		if (_method.equals("POST") || _method.equals("PUT"))
		{
			String contentType = contentType(_requestContentType);
			if (contentType != null)
			{
				connection.setRequestProperty("Content-Type", contentType);
			}
			connection.setDoOutput(true);
			// A fixed length from the byte count lets the body stream without buffering and sets
			// Content-Length, which is 0 for an empty body.
			connection.setFixedLengthStreamingMode(_body.length);

			OutputStream out = connection.getOutputStream();
			out.write(_body);
			// The body is written and closed here, before sendRequest reads the status with
			// getResponseCode.
			out.close();
		}

		return connection;
	}

	/**
	 * Trust every certificate when SSL errors are ignored, or the custom KeyStore when one is set
	 */
	private static void configureSSL(HttpsURLConnection _connection) throws GeneralSecurityException
	{
		TrustManager[] trustManagers = null;

		if (ACGConfig.WebConfig.getIgnoreSSLErrors())
		{
			trustManagers = new TrustManager[] { new X509TrustManager()
			{
				@Override
				public void checkClientTrusted(X509Certificate[] _chain, String _authType)
				{
				}

				@Override
				public void checkServerTrusted(X509Certificate[] _chain, String _authType)
				{
				}

				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			} };

			_connection.setHostnameVerifier(new HostnameVerifier()
			{
				@Override
				public boolean verify(String _hostname, SSLSession _session)
				{
					return true;
				}
			});
		}
		else if (ACGWebUtilsHelper.getCustomKeyStore() != null)
		{
			// Initialising the factory with the KeyStore makes that store's certificates the
			// trusted set for this connection in place of the platform's.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(ACGWebUtilsHelper.getCustomKeyStore());
			trustManagers = factory.getTrustManagers();
		}

		// When neither setting applies, the connection keeps the platform's default socket
		// factory.
		if (trustManagers != null)
		{
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			_connection.setSSLSocketFactory(context.getSocketFactory());
		}
	}

	/**
	 * Content type header of a request body, with the configured encoding for text
	 */
	private static String contentType(ParseType _parseType)
	{
		// With encoding "UTF-8", JSON gives "application/json; charset=UTF-8". Binary bodies get
		// no charset, and any other ParseType returns null, so no Content-Type header is set.
		String charset = "; charset=" + ACGConfig.WebConfig.getEncodingType();

		switch (_parseType)
		{
			case JSON:
				return "application/json" + charset;
			case XML:
				return "text/xml" + charset;
			case String:
				return "text/plain" + charset;
			case FormEncoded:
				return "application/x-www-form-urlencoded" + charset;
			case Binary:
			case InputStream:
				return "application/octet-stream";
			default:
				return null;
		}
	}

	/**
	 * The request body as bytes: a byte[] or stream as it is, anything else as text in the configured encoding
	 */
	private static byte[] toBytes(Object _body) throws IOException
	{
		// A null body becomes an empty array, so a POST or PUT still sends Content-Length 0.
		if (_body == null)
		{
			return new byte[0];
		}
		if (_body instanceof byte[])
		{
			return (byte[]) _body;
		}
		if (_body instanceof InputStream)
		{
			return readAll((InputStream) _body);
		}
		// getBytes with an unknown encoding name throws UnsupportedEncodingException, an
		// IOException that sendRequest reports as NETWORK_ERROR.
		return _body.toString().getBytes(ACGConfig.WebConfig.getEncodingType());
	}

	/**
	 * Drains the stream in 8 KB chunks and closes it; a null stream yields an empty array.
	 */
	private static byte[] readAll(InputStream _in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		if (_in != null)
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = _in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			_in.close();
		}

		return out.toByteArray();
	}

	/**
	 * Copy status, headers and body of the connection into an HttpResponse
	 */
	private static HttpResponse toHttpResponse(HttpURLConnection _connection, int _status) throws IOException
	{
		// Statuses of 400 or more never reach this method, so getInputStream below does not hit an
		// error stream.
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, _status, _connection.getResponseMessage()));

		for (Map.Entry<String, List<String>> header : _connection.getHeaderFields().entrySet())
		{
			// the status line comes under a null name
			if (header.getKey() != null)
			{
				for (String value : header.getValue())
				{
					response.addHeader(header.getKey(), value);
				}
			}
		}

		// The whole body is read into memory before disconnect, so the entity stays readable after
		// the connection is closed.
		ByteArrayEntity entity = new ByteArrayEntity(readAll(_connection.getInputStream()));
		entity.setContentType(_connection.getContentType());
		response.setEntity(entity);

		_connection.disconnect();

		return response;
	}
}
