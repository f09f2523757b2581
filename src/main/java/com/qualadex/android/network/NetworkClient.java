/*
 * Sends HTTP requests to the app's API and turns each reply into a Response, either on a shared
 * fixed thread pool or on the calling thread. A Builder gathers the request settings.
 * buildAndExecute wraps them in a Task that calls getResponse on the pool, then runs onPostExecute
 * on that worker thread and posts publishResults to the main looper. getResponse either consumes
 * the next queued Interceptor or opens a connection through createUrlConnection, writes an
 * optional body, maps the status code and reads the body as text or as an image saved to external
 * storage. All calls share one lazily created singleton and its interceptor queue.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class NetworkClient {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a request can wait
     * up to 30 seconds for each stage.
     */
    private static final int NETWORK_TIMEOUT = 30000;
    /**
     * Created by the first getInstance call and cleared by destroy, after which the next
     * getInstance builds a new client.
     */
    private static NetworkClient sInstance = null;
    private Context mContext;
    /**
     * Fixed pool with one thread per available core; on a 4-core device at most 4 requests run at
     * once and later ones queue.
     */
    private ExecutorService mExecutor;
    /**
     * Queue of canned replies, consumed from the front. While it is non-empty, no request in
     * getResponse reaches the network.
     */
    private List<Interceptor> mInterceptors;

    private NetworkClient(final Context context) {
        // Holds the application context rather than the caller's, so the singleton keeps no
        // reference to a short-lived component.
        mContext = context.getApplicationContext();

        final int numberOfCores = Runtime.getRuntime().availableProcessors();
        Debug.v("numberOfThreads: %d", numberOfCores);

        mExecutor = Executors.newFixedThreadPool(numberOfCores);
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the context is
     * used only on first creation.
     */
    public static synchronized NetworkClient getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }

        return sInstance;
    }

    /**
     * @param urlString           String representation of the URL string.
     * @param method              Request method for the current connection.
     * @param requestBody         Optional JSON request body.
     * @param type                Type.String or Type.Bitmap.
     * @param userAsset           If not null, the email and authentication token of the UserAsset
     *                            will be included in the {@link HttpURLConnection} header as a
     *                            form of user authentication.
     * @param lastUpdatedAtTimeMs Server cache time. This parameter will be included in the header
     *                            when not null.
     * @return {@link Response} object containing the details of the server response.
     */
    @NonNull
    @WorkerThread
    private Response getResponse(@NonNull final String urlString, @NonNull final Method method, @NonNull final String requestBody, @NonNull final Type type, @Nullable final UserAsset userAsset, @Nullable final Long lastUpdatedAtTimeMs) {
        Debug.v("url: %s", urlString);
        final Response response = new Response();
        HttpURLConnection connection = null;

        try {
            // A non-empty interceptor list takes the place of the network for every request. If
            // the first interceptor does not match this URL, the Response is returned as
            // constructed, with nothing consumed and no connection made.
            if (!CollectionUtils.isEmpty(mInterceptors)) {
                // Use the first queued interceptor and remove it once it has been consumed.

                Interceptor interceptor = mInterceptors.get(0);
                // A null request URL matches any URL. Otherwise the URL must equal urlString
                // exactly as passed in, before any apiUrl rewriting.
                if (interceptor.mRequestUrl == null || interceptor.mRequestUrl.equals(urlString)) {
                    response.content = interceptor.getMockedResponse();
                    response.successful = true;
                    mInterceptors.remove(interceptor);
                }
            } else {
                // The connection carries every fixed header before the method and body are
                // applied.
                connection = createUrlConnection(urlString, userAsset, lastUpdatedAtTimeMs);
                connection.setRequestMethod(method.toString());

                // Only write the request body if one is given
                if (!TextUtils.isEmpty(requestBody)) {
                    // setDoOutput must be set before getOutputStream is requested in
                    // writeOutputStream, and the body must be written before connect and
                    // getResponseCode.
                    connection.setDoOutput(true);
                    writeOutputStream(requestBody, connection);
                }

                connection.connect();
                // getResponseCode sends the request if it has not gone yet and blocks until the
                // status line arrives or the read timeout expires.
                final int responseCode = connection.getResponseCode();
                Debug.v("Response Code: %d", responseCode);
                response.status = responseCode;

                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:// 200
                    case HttpURLConnection.HTTP_CREATED:// 201
                    case HttpURLConnection.HTTP_ACCEPTED:// 202
                        // getHeaderFieldDate returns milliseconds, or the default 0 when the date
                        // header is missing or unparsable, so time is in seconds. For example,
                        // 5,000 ms becomes 5 and a missing header becomes 0.
                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000L;
                        response.successful = true;
                        Debug.v("Success");
                        break;

                    case HttpURLConnection.HTTP_NO_CONTENT:// 204
                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000L;
                        response.successful = true;
                        Debug.v("Success");
                        break;

                    // 410 is treated as a successful outcome here, so callers can tell an object
                    // that no longer exists apart from a failed request.
                    case 410:
                        Debug.v("Object does not exist.");
                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0) / 1000L;
                        response.successful = true;
                        Debug.v("Success");
                        break;

                    // For 401 and any other code, neither successful nor time is set in this
                    // switch. The body is still read below.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Debug.v("Unauthorized");
                        break;

                    default:
                        Debug.v("Error");
                        break;
                }

                // The body is read for every status code, not only the successful ones, so error
                // replies still fill response.content when the type is String.
                switch (type) {
                    case String:
                        // May be null if reading throws inside readInputStream.
                        response.content = readInputStream(connection);
                        break;

                    case Bitmap:
                        // readInputStreamAsBitmap always uses getInputStream. For error codes,
                        // HttpURLConnection throws there, which is caught inside the helper and
                        // yields null.
                        final Bitmap bitmap = readInputStreamAsBitmap(connection);
                        String info = "null";
                        if (bitmap != null) {
                            info = "w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight();
                        }
                        Debug.v("Image downloaded: %s", info);

                        // With no bitmap or no storage directory, successful keeps the value set
                        // from the status code.
                        if (bitmap != null) {
                            final File saveDirectory = Utils.getExternalStorageImageDirectory(mContext);

                            if (saveDirectory != null) {
                                // Overrides the status-based outcome with the result of the save.
                                // The file name is the SHA-1 of the URL as passed in, so the same
                                // URL always maps to the same file.
                                response.successful = Utils.saveImage(bitmap, saveDirectory.getAbsolutePath() + "/" + Utils.SHA1(urlString));
                            }
                        }
                        break;
                }
            }

        } catch (UnknownHostException uhe) {
            // This catch must come before the general Exception one, because UnknownHostException
            // is a subclass of it. An unresolved host is reported as offline with a user-facing
            // message rather than as a bad request.
            Debug.v("No internet connection. %s", uhe);
            response.status = StatusCode.OFFLINE;
            response.content = mContext.getString(R.string.check_your_internet_connection);
        } catch (Exception e) {
            Debug.e(e);
            // Any other failure, such as a timeout, a malformed URL or an I/O error, is reported
            // as 400 with a generic message, replacing any status already recorded.
            response.status = HttpURLConnection.HTTP_BAD_REQUEST;// 400
            response.content = mContext.getString(R.string.api_bad_request);
        } finally {
            // connection stays null on the interceptor path, so only real connections are closed.
            // This runs on success and on every caught failure.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    @VisibleForTesting
    public void setInterceptor(final Interceptor... mockedResponses) {
        // Copies the varargs into a new ArrayList, because the list from Arrays.asList cannot
        // shrink and getResponse removes entries as they are used. A second call replaces any
        // interceptors still queued.
        mInterceptors = new ArrayList<>(Arrays.asList(mockedResponses));
    }

    /**
     * The URL to connect to: with the system property qualadex.api.base set (e.g. to the web-API stand-in's
     * http://127.0.0.1:port), the API hosts (https://*.example) are replaced by it; the rest stays.
     */
    private static String apiUrl(@NonNull final String urlString) {
        final String base = System.getProperty("qualadex.api.base");
        return TextUtils.isEmpty(base) ? urlString : urlString.replaceFirst("^https://[^/?#]+\\.example(?=[/?#]|$)", base.replaceFirst("/+$", ""));
    }

    private HttpURLConnection createUrlConnection(@NonNull final String urlString, @Nullable final UserAsset userAsset, @Nullable final Long lastUpdatedAtTimeMs) throws IOException {
        Debug.v(urlString);
        // Only the URL actually opened is rewritten. The caller's string is still what interceptor
        // matching and image file naming use.
        final URL url = new URL(apiUrl(urlString));
        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Without these two timeouts, HttpURLConnection's default of 0 would let a request block
        // indefinitely.
        urlConnection.setConnectTimeout(NETWORK_TIMEOUT);
        urlConnection.setReadTimeout(NETWORK_TIMEOUT);

        // Connection Persistence
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_keep_alive));
        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_close));

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept), mContext.getString(R.string.api_header_accept_application_json));// What response format to expect

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_accept_encoding), mContext.getString(R.string.api_header_accept_encoding_gzip));// Resources are compressed

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_content_type), mContext.getString(R.string.api_header_accept_application_json));// What request format to send

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_app_id), String.valueOf(965029773));// App ID

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_platform), mContext.getString(R.string.api_header_platform_android));// Platform

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_build_type), "production");// Build Type

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_app_version), "6.40.5694");// Current app version

        urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_paging), mContext.getString(R.string.api_header_hlt_paging_true));

        // The device identifier header is added only once the analytics advertising info is
        // available, so early requests may go out without it.
        if (Analytics.getInstance().mAdInfo != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_device_identifier), Analytics.getInstance().mAdInfo.id);// Advertising ID
        }

        // The email and token headers are sent as a pair, and only for authenticated requests.
        if (userAsset != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_email), userAsset.getEmail());
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_x_user_token), userAsset.getAuthenticationToken());
        }

        // Sent as the decimal string of the milliseconds value, for example 1500 becomes "1500".
        if (lastUpdatedAtTimeMs != null) {
            urlConnection.setRequestProperty(mContext.getString(R.string.api_header_hlt_last_updated_at), lastUpdatedAtTimeMs.toString());
        }

        return urlConnection;
    }

    /**
     * Reads the response body as a String, decompressing it when the content encoding is GZIP.
     */
    private String readInputStream(final HttpURLConnection connection) {
        Debug.v();
        String decompressedString = null;
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        InputStream inputStreamGZIP = null;

        try {
            // Read before choosing the stream, so the decision to decompress relies only on the
            // header and not on inspecting the body.
            final String contentEncoding = connection.getHeaderField(mContext.getString(R.string.api_header_content_encoding));
            final int responseCode = connection.getResponseCode();

            // HttpURLConnection raises an exception from getInputStream for error codes, so 3xx,
            // 4xx and 5xx bodies are read from the error stream instead.
            if (responseCode >= 300) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }

            // The header comparison ignores case, so GZIP and gzip both trigger decompression. Any
            // other encoding, or a missing header, reads the stream as is.
            if (mContext.getString(R.string.api_header_accept_encoding_gzip).equalsIgnoreCase(contentEncoding)) {
                inputStreamGZIP = new GZIPInputStream(inputStream);
            }

            // InputStreamReader is built without a charset, so the platform default charset
            // decodes the body.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStreamGZIP != null ? inputStreamGZIP : inputStream));
            final StringBuilder stringBuilder = new StringBuilder();
            String inputLine;

            // readLine drops line terminators, so a multi-line body is joined into one line. For
            // example, a body "a\nb" yields "ab".
            while ((inputLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }

            // Only reached when reading completes. On any exception this method returns null and
            // the caller stores that null as the content.
            decompressedString = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed first, then the raw stream, then the GZIP wrapper. An
            // IOException from one close skips the closes after it.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inputStreamGZIP != null) {
                    inputStreamGZIP.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return decompressedString;
    }

    private Bitmap readInputStreamAsBitmap(final HttpURLConnection connection) {
        Debug.v();
        BufferedInputStream bufferedInputStream = null;
        Bitmap bitmap = null;

        try {
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            // decodeStream returns null when the bytes cannot be decoded as an image, which
            // getResponse treats the same as a read failure.
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Any write failure is only printed here. getResponse then goes on to connect, and the outcome
     * depends on the status the server returns.
     */
    private void writeOutputStream(final String string, final HttpURLConnection connection) {
        Debug.v("string: %s, connection: %s", string, connection);
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;

        try {
            outputStream = connection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            // The body is encoded as UTF-8 bytes and written to the connection's output stream.
            outputStream.write(string.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Clears the singleton, so the next getInstance creates a fresh client with a new pool and no
     * interceptors. Tasks already submitted keep their reference to this instance.
     */
    public void destroy() {
        mInterceptors = null;
        mExecutor = null;
        sInstance = null;
    }

    /**
     * Collects one request's settings. Defaults are a GET with an empty body, an empty URL and a
     * String response type, with no user, cache time or listeners.
     */
    public static class Builder {
        private Context mContext;
        private Method mMethod = Method.GET;
        private String mRequestBody = "";
        private Long mLastUpdatedAt;
        private Type mType = Type.String;
        private String mUrl = "";
        private UserAsset mUserAsset;
        private PostExecuteTask mPostExecuteTask = null;
        private Callback mCallback = null;

        public Builder(final Context context) {
            mContext = context;
        }

        public Builder setMethod(final Method method) {
            mMethod = method;
            return this;
        }

        public Builder setPostExecuteTask(final PostExecuteTask task) {
            mPostExecuteTask = task;
            return this;
        }

        public Builder setCallback(final Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setRequestBody(final String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder setLastUpdatedAt(final Long lastUpdatedAtTimeMs) {
            mLastUpdatedAt = lastUpdatedAtTimeMs;
            return this;
        }

        public Builder setType(final Type type) {
            mType = type;
            return this;
        }

        public Builder setUrl(final String url) {
            mUrl = url;
            return this;
        }

        public Builder setUserAsset(final UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

        /**
         * Submits the request to the pool and returns at once. Results arrive through the
         * PostExecuteTask on the worker thread and then through the Callback on the main thread.
         */
        public NetworkClient buildAndExecute() {

            // getInstance is static, so calling it through sInstance works even while sInstance is
            // still null, and creates the client on first use.
            final NetworkClient networkClient = sInstance.getInstance(mContext.getApplicationContext());
            networkClient.mExecutor.execute(new Task(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt) {
                @Override
                protected void onPostExecute(final Response response) {
                    // Each listener is optional. A null one is skipped, and the split between
                    // success and failure follows response.successful alone.
                    if (mPostExecuteTask != null) {
                        if (response.successful) {
                            mPostExecuteTask.success(response);
                        } else {
                            mPostExecuteTask.failed(response);
                        }
                    }
                }

                @Override
                protected void publishResults(final Response response) {
                    // Runs after onPostExecute has finished, because run posts this call only
                    // after onPostExecute returns.
                    if (mCallback != null) {
                        if (response.successful) {
                            mCallback.success(response);
                        } else {
                            mCallback.failed(response);
                        }
                    }
                }
            });

            return networkClient;
        }

        /**
         * Blocks the caller until the whole request finishes and then returns the Response
         * directly, so it must not run on the main thread.
         */
        public Response buildAndRunSynchronously() {
            final NetworkClient client = sInstance.getInstance(mContext.getApplicationContext());
            return client.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
        }
    }

    public interface PostExecuteTask {
        void success(final Response response);

        void failed(final Response response);
    }

    public interface Callback {
        void success(final Response response);

        void failed(final Response response);
    }

    /**
     * One canned reply for getResponse, consumed after a single use. The no-argument form leaves
     * both the reply and the URL null, so it matches any request and yields null content.
     */
    public static class Interceptor {
        private String mMockedResponse;
        private String mRequestUrl;

        public Interceptor() {

        }

        public Interceptor(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public Interceptor(String mockedResponse, String requestUrl) {
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
        }

        public String getMockedResponse() {
            return mMockedResponse;
        }

        public void setMockedResponse(String mockedResponse) {
            this.mMockedResponse = mockedResponse;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void setRequestUrl(String requestUrl) {
            this.mRequestUrl = requestUrl;
        }
    }

    /**
     * Selects how getResponse reads the body: String stores the text in response.content, while
     * Bitmap decodes the body and saves it to storage.
     */
    public enum Type {
        String,
        Bitmap
    }

    public enum Method {
        POST, // mostly used for create a resource
        GET, // return data to client
        PUT, // mostly used for update a resource
        HEAD, // same as get but no response body
        PATCH, // update part of the resource
        DELETE // delete resource
    }

    /**
     * Runnable that performs one request and delivers the Response first on the worker thread and
     * then on the main thread. Subclasses override the two hooks.
     */
    protected static class Task implements Runnable {
        /**
         * Bound to the main looper when the task is constructed, so the task can be created from
         * any thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Method mMethod;
        private NetworkClient mNetworkClient;
        private String mRequestBody;
        private Long mLastUpdatedAt;
        private Type mType;
        private String mUrl;
        private UserAsset mUserAsset;

        Task(NetworkClient networkClient, String url, Method method, String requestBody,
             Type type, UserAsset userAsset, Long lastUpdatedAt) {
            mNetworkClient = networkClient;
            mUrl = url;
            mMethod = method;
            mRequestBody = requestBody;
            mType = type;
            mUserAsset = userAsset;
            mLastUpdatedAt = lastUpdatedAt;
        }

        @WorkerThread
        protected void onPostExecute(final Response response) {
            // Intentionally left blank
        }

        @MainThread
        protected void publishResults(final Response response) {
            // Intentionally left blank
        }

        @Override
        public void run() {
            Debug.v();
            // Blocks this pool thread for the whole exchange, which can include up to the
            // 30-second connect timeout plus the 30-second read timeout.
            final Response response = mNetworkClient.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
            onPostExecute(response);
            // The same Response object reaches both hooks, so any change onPostExecute makes to it
            // is visible in publishResults.
            mHandler.post(() -> publishResults(response));
        }
    }
}
