/*
 * Fetches HTTP resources as strings through one shared Apache HttpClient built once when the class
 * loads. getClient sets timeouts, HTTP/1.1, a UTF-8 content charset and a user agent, and
 * registers only the plain http scheme on port 80. getStringResource runs a GET and reads the body
 * through getContentString on status 200. For any other status it drains the entity and returns
 * null. Any exception, including a failed read, is logged and rethrown as
 * BackendUnavailableException.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientPool {

        static HttpClientPool holder = new HttpClientPool();

        /** One client for all calls: its thread-safe connection manager pools the connections. */
        private static final DefaultHttpClient CLIENT = getClient();

        private static DefaultHttpClient getClient() {
            HttpParams params = new BasicHttpParams();
            // A connect timeout of 5000 ms and a read timeout of 15000 ms make a stalled server
            // fail the call with an exception, which getStringResource turns into
            // BackendUnavailableException.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            HttpProtocolParams.setUserAgent(params, "Apache-HttpClient/UNAVAILABLE (java 1.4)");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(manager, params);
        }

        private HttpClientPool() {

        }

        /**
         * Returns the body text for a 200 response and null for every other status, so callers
         * must handle null separately from the exception case.
         */
        public static String getStringResource(String uri) throws BackendUnavailableException {
            try {
                HttpGet method = new HttpGet(uri);
                HttpResponse httpResponse = CLIENT.execute(method);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                String contentString = null;
                if (HttpStatus.SC_OK == statusCode) {
                    InputStream is = httpResponse.getEntity().getContent();
                    contentString = getContentString(is);
                } else {
                    Log.d("HttpClientPool", "Something went wrong, statusCode is " + statusCode);
                    // Consuming the entity of a non-200 response frees the pooled connection for
                    // reuse; a response may carry no entity, hence the null check.
                    if (httpResponse.getEntity() != null) {
                        httpResponse.getEntity().consumeContent();
                    }
                }
                return contentString;
            } catch (Exception e) {
                Log.e("HttpClientPool", "Something went terribly wrong", e);
                throw new BackendUnavailableException(e);
            }
        }

        /**
         * A read that fails throws, so a cut-off body is never taken for the whole one.
         */
        private static String getContentString(InputStream content) throws IOException {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(content), 8);
                String line = null;
                // readLine drops line terminators and nothing is appended between lines, so a body
                // "a\nb" comes back as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
            } catch (Exception e) {
                Log.e("statusCode", String.valueOf(e.getMessage()));
                throw e;
            } finally {
                // releases the pooled connection
                content.close();
            }
            return sb.toString();
        }

    }
