/*
 * Sends GET or POST requests to one fixed ad server and returns the response body as a string,
 * retrying failed attempts with exponential back-off. The public overloads only fill in defaults
 * (plain http, one attempt), and all of them lead to executeRequest, which loops over attempts and
 * calls executeHttpRequest for each. That method builds the full URL by appending the encoded
 * parameters and prefixing the scheme and server. It then creates a fresh client, requires status
 * 200 and reads the body line by line. A null return means every attempt failed or the retries
 * were interrupted.
 */
package com.fenrenex.lib.ads.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HTTPUtils {

    /**
     * Request type codes passed to executeRequest and compared in executeHttpRequest to pick
     * HttpGet or HttpPost.
     */
    public static final int HTTP_GET = 0; // HTTP GET
    public static final int HTTP_POST = 1; // HTTP POST
    // Used for exponential back-off
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Supplies up to 999 ms of jitter added to the first back-off delay.
     */
    private static final Random random = new Random();

    /**
     * Defaults to plain http and a single attempt.
     */
    public static String post(String url, List<NameValuePair> params) {
        return post(url, params, false, 1);
    }

    public static String post(String url, List<NameValuePair> params, boolean isSecured) {
        return post(url, params, isSecured, 1);
    }

    public static String post(String url, List<NameValuePair> params, int retryNum) {
        return post(url, params, false, retryNum);
    }

    /**
     * isSecured selects https over http; retryNum is the total number of attempts, not the number
     * of extra retries.
     */
    public static String post(String url, List<NameValuePair> params, boolean isSecured, int retryNum) {
        return executeRequest(url, params, isSecured, retryNum, HTTP_POST);
    }

    public static String get(String url, List<NameValuePair> params) {
        return get(url, params, false, 1);
    }

    public static String get(String url, List<NameValuePair> params, boolean isSecured) {
        return get(url, params, isSecured, 1);
    }

    public static String get(String url, List<NameValuePair> params, int retryNum) {
        return get(url, params, false, retryNum);
    }

    public static String get(String url, List<NameValuePair> params, boolean isSecured, int retryNum) {
        return executeRequest(url, params, isSecured, retryNum, HTTP_GET);
    }

    /**
     * Returns the body of the first successful attempt, or null. With a retryNum of 0 or less, the
     * loop never runs and null is returned without any request.
     */
    private static String executeRequest(String url, List<NameValuePair> params, boolean isSecured, int retryNum, int type) {
        String response = null;
        // The first delay is 2000 to 2999 ms and doubles after each failed attempt, so five
        // attempts starting at 2500 ms sleep 2500, 5000, 10000 and 20000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= retryNum; i++) {
            Log.d("gcm-ads", "Request attempt #" + i);
            try {
                response = executeHttpRequest(url, params, isSecured, type);
                break;
            } catch (IOException e) {
                // Retry on any I/O error
                Log.e("gcm-ads", "Failed on request attempt #" + i, e);
                if (i == retryNum) {
                    // Do not sleep after last attempt
                    break;
                }
                try {
                    Log.d("gcm-ads", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted: abort the remaining retries
                    Log.d("gcm-ads", "Thread interrupted: abort remaining retries!");
                    // Catching InterruptedException cleared the thread's interrupt flag, so it is
                    // set again for callers to see; response is still null here, so null is
                    // returned.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Increase back-off exponentially
                backoff *= 2;
            }
        }
        return response;
    }

    /**
     * Only I/O errors and non-200 statuses surface as IOException and are retried by the caller; a
     * malformed URI becomes IllegalArgumentException, which executeRequest does not catch.
     */
    private static String executeHttpRequest(String url, List<NameValuePair> params, boolean isSecured, int requestType) throws IOException {
        BufferedReader in = null;
        ClientConnectionManager cm = null;
        try {
            // Prepare the URL
            url = addParamsToURL(url, params);
            // Parameters go into the query string for both GET and POST, so a POST carries no
            // body; for example "/click" with id=7 becomes "/click?id=7" before the scheme and
            // server are prepended.
            url = buildAbsoluteURL(isSecured, url);

            URI uri;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException("Invalid URI: " + url, e);
            }

            // Prepare the HTTP request
            HttpUriRequest request = null;
            if (requestType == HTTP_POST) {
                request = new HttpPost(uri);
            } else if (requestType == HTTP_GET) {
                request = new HttpGet(uri);
            }
            Log.i("gcm-ads", "Making a request to:\n" + url);

            // Create the HTTP client with both http & https schemes
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            HttpParams httpParams = new BasicHttpParams();
            // A new connection manager and client are built for every attempt, with both schemes
            // registered so either kind of URL resolves; the finally block shuts the manager down.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            HttpClient client = new DefaultHttpClient(cm, httpParams);

            // Execute the HTTP request and extract its status code
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is thrown as IOException, so executeRequest treats it like
            // a network failure and retries.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException("Request failed with error code " + statusCode);
            }

            // Get the HTTP response
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // Each line gets the platform separator appended, including the last, so a body "OK"
            // comes back as "OK" plus a separator; an empty body gives an empty string, not null.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            return sb.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shutting down releases the connections this attempt opened, whether it returned or
            // threw.
            if (cm != null) {
                cm.shutdown();
            }
        }
    }

    /**
     * Leaves the URL unchanged when params is null or empty. Otherwise it appends "?" unless one
     * is already there, then the UTF-8 form-encoded pairs joined by "&", so [a=1, b=x y] adds
     * "?a=1&b=x+y".
     */
    private static String addParamsToURL(String url, List<NameValuePair> params) {
        if (params != null && params.size() > 0) {
            // Add the "?" to the URL
            if (!url.endsWith("?")) {
                url += "?";
            }

            String paramString = URLEncodedUtils.format(params, "utf-8");
            url += paramString;
        }
        return url;
    }

    /**
     * The caller's path, such as "/register", is appended directly after the fixed server and path
     * prefix with no separator added, so it must begin with "/" itself.
     */
    private static String buildAbsoluteURL(boolean isHttps, String relativeUrl) {
        // The same server is used for secured and unsecured requests
        return (isHttps ? "https" : "http") + "://ads.example/api" + relativeUrl;
    }

}
