/*
 * Runs HTTP requests on behalf of a Lua script layer that it reaches through native methods. A
 * caller builds one instance per request, configures it through the setters, then calls start,
 * which performs the exchange on a shared pool of four threads. The worker connects, writes any
 * POST body, stores returned cookies, unwraps gzip, and passes the stream to an in-memory reader
 * (normal modes) or a file writer (download mode). A CustomTimer is re-armed at each stage; the
 * volatile isTimeout and isFinished flags decide whether the timer or the worker reports the
 * outcome. Results reach Lua as Runnables queued on the game's GL thread objects, and init must
 * run before any instance is built.
 */
package com.minelor.engine.utils.network;

import android.util.Base64;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.bugly.BuglyInterface;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ExtHttpConnection{

    private static final String TAG = "ExtHttpConnection";
    /**
     * Logging switches. DEBUG_INIT_INFO also gates the assignment of connectionName, so with it
     * false every log line and timer label carries an empty name.
     */
    private static final boolean DEBUG_INIT_INFO = true;
    private static final boolean DEBUG_NET_INFO = true;
    private static final boolean DEBUG_JNI = false;
    private static final boolean DEBUG_CONNECTION_STATE = true;
    private static final boolean DEBUG_CONNECTION_DATA = true;


    private static final int DOWNLOAD_TIMOUT = 0;

    /**
     * Read and connect timeout, in milliseconds, used only by uploadFileF (30000 = 30 s); requests
     * made through start use timeoutMillisecs instead.
     */
    public static int TIME_OUT = 30 * 1000;
    /**
     * Created by init and set to null by purge. The constructor and start dereference it, so an
     * instance built before init or after purge throws a NullPointerException, which the
     * constructor's catch clauses do not handle.
     */
    private static MyCookieManager cookieManager = null;


    /**
     * Created lazily by the first start and shared by all instances, so at most four requests run
     * at once and later ones wait in the executor's queue.
     */
    private static ExecutorService s_ThreadPool;
    /**
     * Stays null when the constructor's URL parse or open fails; every setter that touches it then
     * throws.
     */
    private HttpURLConnection mConnection;
    private String connectionName = "";
    /**
     * Both flags are volatile because the timer thread, the worker thread and the caller's thread
     * read them. isFinished is set only through cancelTimeOut(true), and once set the timeout
     * runnable returns without acting.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean isFinished = false;

    /**
     * Chooses the reader in start and, for JSON, whether the body is decrypted in dealWithContent.
     */
    private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
    /**
     * EXT_HTTP_UNKNOWN makes the normal-mode reader infer the format from the Content-Type header;
     * any explicit format set before start is kept as is.
     */
    private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    /**
     * Target file for download mode. It must include a parent directory, because
     * dealDownloadModeConnection calls exists() on getParentFile().
     */
    private String localPath;
    /**
     * Written on the worker thread from the response code and read later, when queued callbacks
     * run; it stays 0 if the request fails before a response arrives.
     */
    private int statusCode = 0;
    /**
     * hasCommonCallBack gates every result and error report to Lua, and hasProgressCallBack gates
     * progress reports; with both false a request runs with no callbacks at all.
     */
    private boolean hasAuthCallBack = false;
    private boolean hasProgressCallBack = false;
    private boolean hasCommonCallBack = false;
    /**
     * Assigned only by setRequestBody for POST requests; start writes it only when output was
     * enabled and it is non-empty.
     */
    private String body = "";
    /**
     * Zero disables the timeout timer entirely, because startTimoutTimer returns at once. Only
     * setTimeOut changes it.
     */
    private int timeoutMillisecs = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set by the timer runnable. Once true, the readers stop at their next chunk and the worker
     * sends none of its own success or error callbacks.
     */
    private volatile boolean isTimeout = false;
    /**
     * Label of the stage that last armed the timer, used in log lines and in timer names.
     */
    private String timeoutStep = "";

    private CustomTimer m_TimeoutTimer = null;


    /* =============================================================================================
    ====================================Custom Method Enters======================================
    ================================================================================================= */
    public native void jniLuaLError(String log);

    /**
     * Native entry points. Every jniCallLua* method is invoked only from a Runnable queued on a GL
     * thread object, while jniLuaLError is called directly on the caller's thread by the
     * constructor and setRequestMethod.
     */
    public native void jniCallLuaProgressCallback(float percent, byte[] data);

    public native void jniCallLuaJsonCallback(int code, String body);

    public native void jniCallLuaTextCallback(int code, String body);

    public native void jniCallLuaBinaryCallback(int code, byte[] data);

    public native void jniCallLuaDownloadCallback(int code, String path);

    public native void jniCallLuaAuthCallback();

    public native void jniCallLuaErrorCallback(int code, String body);


    /**
     * Bound by init; releaseJNI is queued on the GL thread objects by purge.
     */
    private static native void initJNI();

    private static native void releaseJNI();

    /**
     * Static native hook that receives the uploadFileF response text; it is called only from the
     * Runnable built in UploadCallBack.
     */
    public native static void UploadCallBackJNI(String response);
    /* =============================================================================================
    ====================================Custom Method Exits=======================================
    ================================================================================================= */

    public ExtHttpConnection(String address, String name) {
        String url = formatUrl(address);
        try {
            URL nsUrl = new URL(url);
            mConnection = (HttpURLConnection)nsUrl.openConnection();
            // Caching is off, so each request goes to the network. Stored cookies are attached
            // here, before any header the caller sets later.
            mConnection.setUseCaches(false);
            cookieManager.setCookies(mConnection);
            if (DEBUG_INIT_INFO) {
                connectionName = name;
                DebugUtil.LogInfo(TAG, String.format("Init Connection with URL: %s, Name: %s", url, name));
            }
        } catch (MalformedURLException e) {
            DebugUtil.LogException(TAG, e);
            jniLuaLError(e.getMessage());
        } catch (IOException ex) {
            DebugUtil.LogException(TAG, ex);
            jniLuaLError(ex.getMessage());
        }
    }

    /**
     * Must run before the first constructor, since the constructor uses the cookie manager created
     * here.
     */
    public static void init() {
        cookieManager = new MyCookieManager();
        initJNI();
    }

    /**
     * The native release runs as a Runnable queued on the GL thread objects, while the cookie
     * manager is dropped at once on the calling thread. When gameActivity is null, releaseJNI is
     * never called.
     */
    public static void purge() {
        Runnable destroyRunnable = new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(destroyRunnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(destroyRunnable);
            }
        }
        cookieManager = null;
    }

    public static String formatUrl(String address) {
        String url;
        boolean flag = address.startsWith("http://") || address.startsWith("https://") || address.startsWith("market://");
        if (flag) {
            url = address;
        } else {
            url = String.format("http://%s", address);
        }
        return url;
    }

    public static void openURL(String url)
    {
        CommonUtils.openURL(url, "");
    }

    /**
     * Hands the app package as the first argument and the market package as the second to
     * CommonUtils.openURL, the same helper openURL uses with an empty second argument.
     */
    public static void launchAppDetail(String appPkg, String marketPkg)
    {
        CommonUtils.openURL(appPkg, marketPkg);
    }

    /**
     * The int code is mapped through RequestMode.valueOf. Call this before setTimeOut, because
     * setTimeOut stores a value only for the three modes it lists.
     */
    public void setRequestMode(int requestMode) {
        this.requestMode = RequestMode.valueOf(requestMode);
        if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, "Connection Set Mode: " + this.requestMode.name());
    }

    /**
     * Converts seconds to whole milliseconds, so 2.5 becomes 2500 and 0.0004 becomes 0, which
     * disables the timer. For a mode outside the switch the previous value is kept.
     */
    public void setTimeOut(double second) {
        switch (requestMode) {
            case EXT_HTTP_MODE_NORMAL:
            case EXT_HTTP_MODE_NOT_ENCRYPT:
                timeoutMillisecs = (int)(second * 1000);
                break;
            case EXT_HTTP_MODE_DOWNLOAD:
                timeoutMillisecs = (int) (second * 1000);
                break;
            default:
                break;
        }
        if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, "Connection Set timeout: " + second);
    }

    /**
     * Must be called before start, because HttpURLConnection rejects request properties once it is
     * connected.
     */
    public void setHeaderValue(String key, String value) {
        if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, String.format("Connection Set Header: %s, Value: %s", key, value));
        mConnection.setRequestProperty(key, value);
    }

    /**
     * Upper-casing matters: setRequestBody compares the method against the exact string "POST", so
     * "post" must become "POST" first. A rejected method goes to Lua through jniLuaLError.
     */
    public void setRequestMethod(String method) {
        try {
            mConnection.setRequestMethod(method.toUpperCase());
            if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, "Connection set method: " + method.toUpperCase());
        } catch (ProtocolException e) {
            DebugUtil.LogException(TAG, e);
            jniLuaLError(e.getMessage());
        }
    }

    public void setRequsetFormat(int requestFormat) {
        this.requestFormat = RequestFormat.valueOf(requestFormat);
        if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, "Connection Set Format: " + this.requestFormat.name());
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        if (DEBUG_INIT_INFO) DebugUtil.LogInfo(TAG, "Connection Set LocalPath: " + this.localPath);
    }

    /**
     * Works only after setRequestMethod("POST"); for any other method the body is dropped without
     * notice. Enabling output here is what makes start write the body.
     */
    public void setRequestBody(String body) {
        if (mConnection.getRequestMethod().equals("POST")) {
            mConnection.setDoOutput(true);
            mConnection.setFixedLengthStreamingMode(body.getBytes().length);// 长度
            this.body = body;
            if (DEBUG_INIT_INFO) {
                DebugUtil.LogInfo(TAG, String.format("Connection set body: %s, length: %d", body, body.getBytes().length));
            }
        }
    }

    public void setHasAuthCallBack(boolean hasAuthCallback) {
        hasAuthCallBack = hasAuthCallback;
    }

    public void setHasProgressCallBack(boolean hasProgressCallBack) {
        this.hasProgressCallBack = hasProgressCallBack;
    }

    public void setHasCommonCallBack(boolean hasCommonCallBack) {
        this.hasCommonCallBack = hasCommonCallBack;
    }

    /**
     * Disconnects first and then sets the flag. isCanceled is read only by isCanceled() and by
     * callLuaErrorCallback, where it suppresses the error log line; the Lua error callback itself
     * is still sent.
     */
    public void cancle() {
        mConnection.disconnect();
        if (DEBUG_INIT_INFO) {
            DebugUtil.LogWarn(TAG, String.format("Canceling connection: Method: %s, URL: %s",
                    mConnection.getRequestMethod(), mConnection.getURL().toExternalForm()));
        }
        isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Returns at once. All network work runs on a pool thread, and every outcome reaches Lua only
     * through the queued callbacks.
     */
    public void start() {
        if (DEBUG_CONNECTION_STATE) {
            DebugUtil.LogDebug(TAG, "Start to connnect " + connectionName);
        }
        if (s_ThreadPool == null) {
            s_ThreadPool = Executors.newFixedThreadPool(4);
        }
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The first timer stage covers connecting and uploading the body.
                startTimoutTimer("start");
                InputStream in = null;
                try {
                    mConnection.connect();
                    // getDoOutput is true only when setRequestBody ran for a POST request.
                    if (mConnection.getDoOutput() && body.length() > 0) {
                        if (DEBUG_CONNECTION_DATA) {
                            DebugUtil.LogDebug(TAG, String.format("Connection Need Upload Data String: %s", body));
                        }
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
                        out.write(body);
                        out.close();
                    }
                    // Start of the wait for response headers, measured after the upload so that
                    // upload time is not counted.
                    long lastDataRecvTime = System.currentTimeMillis();
                    // Re-arms the timer for the header stage, unless it already fired during
                    // connect or upload.
                    if (!isTimeout) {
                        startTimoutTimer("getInfo");
                    }
                    // Content length is -1 when the server does not send one; the readers then
                    // report progress as 0 on every chunk. For a status of 400 or more
                    // getInputStream throws an IOException, so such replies reach the catch below
                    // with statusCode already set.
                    final int lengthOfFile = mConnection.getContentLength();
                    statusCode = mConnection.getResponseCode();
                    if (mConnection.getHeaderField("Set-Cookie") != null) {//Received Cookie, should be saved.
                        cookieManager.storeCookies(mConnection);
                    }
                    DebugUtil.LogWarn(TAG, "Connection get Content-Lenght: " + lengthOfFile);
                    DebugUtil.LogInfo(TAG, "Connection get Content-Type: " + mConnection.getContentType());
                    DebugUtil.LogInfo(TAG, "Connection get Respond-Code: " + statusCode);
                    in = mConnection.getInputStream();
                    // A null stream is turned into an exception so that it follows the same error
                    // path as a failed read.
                    if (in == null) {
                        throw new RuntimeException("Connection Content Null");
                    }
                    InputStream curin = in;
                    String encoder = mConnection.getContentEncoding();
                    // Only a gzip Content-Encoding wraps the stream; any other encoding is read as
                    // raw bytes.
                    if (encoder != null && encoder.toLowerCase().contains("gzip")) {//whether gzip
                        curin = new GZIPInputStream(in);
                    } else {
                        DebugUtil.LogWarn(TAG, "Connection Content Not Gzipped");
                    }
                    BufferedInputStream input = new BufferedInputStream(curin);
                    // A header wait over 3 s starts a fresh full timer for the body. Headers after
                    // 5000 ms re-arm it; headers after 1000 ms leave the header-stage timer
                    // running with its remaining time.
                    long deltaTime = System.currentTimeMillis() - lastDataRecvTime;
                    if (deltaTime > 3000 && !isTimeout) {
                        startTimoutTimer("getData");
                    }
                    switch (requestMode) {
                        case EXT_HTTP_MODE_NORMAL:
                        case EXT_HTTP_MODE_NOT_ENCRYPT:
                            dealNormalModeConnection(lengthOfFile, input);
                            break;
                        case EXT_HTTP_MODE_DOWNLOAD:
                            dealDownloadModeConnection(lengthOfFile, input);
                            break;

                        default:
                            DebugUtil.LogWarn(TAG, "error error");
                            break;
                    }
                } catch (Exception e) {
                    // When the timer has already fired, it has already sent the error, so the
                    // worker stays silent. Otherwise cancelTimeOut(true) marks the request
                    // finished, so a pending timer cannot report a second time.
                    if (!isTimeout) {
                        cancelTimeOut(true);
                        if (hasCommonCallBack) {
                            callLuaErrorCallback(e.getMessage());
                        }
                    }
                    DebugUtil.LogException(TAG, e);
                    Log.e(TAG, "Catch exception " + connectionName);
                } finally {
                    // Runs on every path. The readers close their own streams as well, so in may
                    // be closed twice here.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        mConnection.disconnect();
                    } catch (Exception e) {
                        DebugUtil.LogException(TAG, e);
                        Log.e(TAG, "Finally exception " + connectionName + " timeout:" + (isTimeout ? "true" : "false"));
                    }
                }
            }
        };
        s_ThreadPool.execute(runnable);
    }

    /**
     * Collects the whole body in memory in 1 KB reads, then decodes and dispatches it once the
     * stream ends.
     */
    private void dealNormalModeConnection(int totalLen, InputStream input) throws IOException {
        ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
        byte data[] = new byte[1024];
        int total = 0;
        long lastTime = System.currentTimeMillis();
        long lastUpdateProgressTime = 0;
        float progress, lastProgress = -1;
        try {
            int deltaLen = 0;
            // The timer is re-armed only when data arrives more than 4 s after the last re-arm, so
            // a steady transfer keeps resetting it. With timeoutMillisecs at 3000, a body that
            // takes longer than 3 s times out even while data flows.
            while ((deltaLen = input.read(data)) != -1) {
                long currentTime = System.currentTimeMillis();
                if (deltaLen > 0 && (currentTime - lastTime) > 4000 && !isTimeout) {
                    startTimoutTimer("dealNormalModeConnection");
                    lastTime = currentTime;
                }
                // The count is updated before the timeout check; after a timeout the loop leaves
                // without keeping the current chunk.
                total += deltaLen;
                if (isTimeout) break;
                bufferOut.write(data, 0, deltaLen);
                if (hasProgressCallBack) {
                    // Integer percent, with a long product so that large bodies do not overflow:
                    // 1536 of 4096 bytes gives 153600 / 4096 = 37. With totalLen at -1, the check
                    // total >= totalLen is always true, so progress goes out on every chunk.
                    progress = totalLen > 0 ? (float) (total * 100L / totalLen) : 0;
                    // report at completion, otherwise at most once a second and only when the percentage changed
                    if (total >= totalLen || ((currentTime - lastUpdateProgressTime) >= 1000 && progress != lastProgress)) {
                        // Passes a fresh copy of every byte received so far, so each progress call
                        // carries the whole body up to this point. The returned percent feeds the
                        // change check above.
                        lastProgress = callLuaProgressCallback(bufferOut.toByteArray(), totalLen);
                        lastUpdateProgressTime = currentTime;
                    }
                }
            }
            if (DEBUG_CONNECTION_DATA) {
                DebugUtil.LogInfo(TAG, "Connection Get Original Data: \n" + bufferOut.toString());
            }
            // Stops the timer as finished even when no common callback is wanted, so the timer
            // cannot fire after a successful read.
            if (!isTimeout) {
                cancelTimeOut(true);
                if (hasCommonCallBack) {
                    // The header is read only when no format was set explicitly. A missing header
                    // is treated as "", which falls back to text.
                    if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
                        String contentType = mConnection.getHeaderField("Content-Type");
                        getRequestFormat(contentType != null ? contentType : "");
                    }
                    dealWithContent(bufferOut.toByteArray());
                }
            }
        } finally {
            bufferOut.close();
            input.close();
        }
    }

    /**
     * Streams the body into localPath in 10 KB reads and reports only byte counts as progress; the
     * data itself never goes to Lua.
     */
    private void dealDownloadModeConnection(int totalLen, InputStream input) throws IOException {
        float progress, lastProgress = -1;
        int downloadCount = 0;
        long currentTime, lastUpdateProgressTime = 0;
        // A null localPath throws here, and start's catch turns that into an error callback.
        File file = new File(localPath);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream truncates any existing file, so a download that times out or fails
        // leaves a partial file at localPath.
        BufferedOutputStream bufferOut = new BufferedOutputStream(
                new FileOutputStream(file));

        int deltaLen = 0;
        byte[] downloadBuffer = new byte[10240];

        long lastTime = System.currentTimeMillis();
        try {
            while ((deltaLen = input.read(downloadBuffer)) != -1) {
                currentTime = System.currentTimeMillis();
                if (deltaLen > 0 && (currentTime - lastTime) > 4000 && !isTimeout) {
                    startTimoutTimer("dealDownloadModeConnection");
                    lastTime = currentTime;
                }
                downloadCount += deltaLen;
                if (isTimeout) break;
                bufferOut.write(downloadBuffer, 0, deltaLen);

                if (hasProgressCallBack) {
                    progress = totalLen > 0 ? (float) (downloadCount * 100L / totalLen) : 0;
                    // report at completion, otherwise at most once a second and only when the percentage changed
                    if (downloadCount >= totalLen || ((currentTime - lastUpdateProgressTime) >= 1000 && progress != lastProgress)) {
                        // Download progress sends only the percent, with an empty byte array as
                        // data.
                        lastProgress = callLuaProgressCallback(downloadCount, totalLen);
                        lastUpdateProgressTime = currentTime;
                    }
                }
            }
        } finally {
            bufferOut.close();
            input.close();
        }
        if (DEBUG_CONNECTION_DATA) {
            DebugUtil.LogInfo(TAG, String.format("Connection download file finished, file: %s", localPath));
        }
        // Reached only after both streams are closed, so the file is complete on disk when Lua
        // receives its path. The second isTimeout check covers a timer that fired between these
        // two lines.
        if (!isTimeout) {
            cancelTimeOut(true);
            if (hasCommonCallBack && !isTimeout) {
                callLuaDownloadCallback();
            }
        }
    }

    /**
     * Logs total memory, heap size and available memory, sends the same text to the crash
     * reporter, then rethrows the error. When DeviceInfo.GetDeviceInfo() returns null, nothing is
     * logged and the error is not rethrown.
     */
    private static void dealOutOfMemErr(OutOfMemoryError e, String title) {
        if (DeviceInfo.GetDeviceInfo() != null) {
            String errStr = String.format("%s totalMem:%s, heapSize:%s, avaiMem %s", title, DeviceInfo.getTotalMem(), DeviceInfo.getHeapSize(), DeviceInfo.getRuntimeAvaiMem());
            DebugUtil.LogErr(TAG, errStr);
            BuglyInterface.sendCustomBugly(errStr + ":" + e.toString());
            throw e;
        }
    }

    private void startTimoutTimerEx(String source) {
        if (timeoutMillisecs > 0) {
            cancelTimeOut(false);
            timeoutStep = source != null ? source : "";
            if (DEBUG_CONNECTION_STATE) {
                DebugUtil.LogInfo(TAG, String.format("%s Start Connection Timout Timer <%s>, for milliseconds: %d", connectionName, timeoutStep, timeoutMillisecs));
            }
            try{
                timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (isFinished) return;
                        isTimeout = true;
                        DebugUtil.LogErr(TAG, String.format("%s Connection Timout for milliseconds: %d, disconnect connection", connectionName, timeoutMillisecs));
                        try {
                            mConnection.disconnect();
                        } catch (NullPointerException e) {    // Android 5 bug
                            Log.e(TAG, "Android 5 bug, probably null point exception");
                        } catch (Exception e) {
                            DebugUtil.LogException(TAG, e);
                            Log.e(TAG, "mConnection.disconnect() throw exception");
                        }
                        if (hasCommonCallBack) {
                            callLuaErrorCallback("Connection Timout");
                        };
                    }
                };
                timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
            }catch (Exception e){

            }catch (java.lang.OutOfMemoryError e)
            {
                dealOutOfMemErr(e, "startTimoutTimer OutOfMemoryError !!!");
            }

        }
    }

    private void cancelTimeOutEx(boolean isFinished) {
        if (isFinished) {
            this.isFinished = true;
        }
        if (DEBUG_CONNECTION_STATE) {
            DebugUtil.LogInfo(TAG, "Cancel TimeOut Timer " + connectionName + " <" + (timeoutStep != null ? timeoutStep : "") + "> : " + (isFinished ? "true" : "false"));
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Does nothing when timeoutMillisecs is 0. The current CustomTimer is first cancelled as an
     * intermediate stop; it is then reused through resetTimer, and a new one is built only when
     * none remains or the reset returns false.
     */
    private void startTimoutTimer(String source) {
        if (timeoutMillisecs > 0) {
            cancelTimeOut(false);
            timeoutStep = source != null ? source : "";
            if (DEBUG_CONNECTION_STATE) {
                DebugUtil.LogInfo(TAG, String.format("%s Start Connection Timout Timer <%s>, for milliseconds: %d", connectionName, timeoutStep, timeoutMillisecs));
            }


            // cancelTimeOut above drops the reference once the timer is no longer alive, so
            // resetTimer is tried only on a live timer.
            if ( (m_TimeoutTimer == null) || (m_TimeoutTimer.resetTimer(timeoutMillisecs, connectionName + ":" + timeoutStep) == false) )
            {
                CustomTimer customeTimer = new CustomTimer(connectionName + ":" + timeoutStep);
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the worker has already reached cancelTimeOut(true), the timer stays
                        // quiet. Otherwise isTimeout is set before the disconnect and the report,
                        // and the worker checks that flag before each of its own reports.
                        if (isFinished) return;
                        isTimeout = true;
                        DebugUtil.LogErr(TAG, String.format("%s Connection Timout for milliseconds: %d, disconnect connection", connectionName, timeoutMillisecs));
                        try {
                            mConnection.disconnect();
                        } catch (NullPointerException e) {    // Android 5 bug
                            Log.e(TAG, "Android 5 bug, probably null point exception");
                        } catch (Exception e) {
                            DebugUtil.LogException(TAG, e);
                            Log.e(TAG, "mConnection.disconnect() throw exception");
                        }
                        if (hasCommonCallBack) {
                            callLuaErrorCallback("Connection Timout");
                        };
                    }
                };
                customeTimer.start(timeoutMillisecs,runnable);
                m_TimeoutTimer = customeTimer;
            }
        }
    }

    /**
     * With isFinished true the finished flag is set for good and cancal receives false; a cancel
     * before re-arming passes false here and true to cancal.
     */
    private void cancelTimeOut(boolean isFinished) {
        if (isFinished) {
            this.isFinished = true;
        }
        if (DEBUG_CONNECTION_STATE) {
            DebugUtil.LogInfo(TAG, "Cancel TimeOut Timer " + connectionName + " <" + (timeoutStep != null ? timeoutStep : "") + "> : " + (isFinished ? "true" : "false"));
        }
        if (m_TimeoutTimer != null)
        {
            m_TimeoutTimer.cancal(!isFinished);
            if (!m_TimeoutTimer.isAlive()) {
                m_TimeoutTimer = null;
            }
        }
    }
    /**
     * Case-sensitive prefix match on the Content-Type header. "application/json; charset=utf-8"
     * gives JSON, "image/png" gives BINARY, and "text/html" or "" fall back to TEXT.
     */
    private void getRequestFormat(String contentType) {
        if (contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/json") || contentType.startsWith("text/json") ||
                   contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            requestFormat = RequestFormat.EXT_HTTP_JSON;
        } else if (contentType.startsWith("image/") || contentType.startsWith("audio/") ||
                contentType.startsWith("application/octet-stream")) {
            requestFormat = RequestFormat.EXT_HTTP_BINARY;
        } else {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        }
    }

    /**
     * An empty body sends no callback of any kind, so Lua receives neither a result nor an error
     * for it.
     */
    private void dealWithContent(byte[] data) {
        if (data.length == 0) {
            DebugUtil.LogInfo(TAG, "Connection Get Null Content");
            return ;
        }
        switch (requestFormat) {
            case EXT_HTTP_JSON:
                String content = null;
                try {
                    // NOT_ENCRYPT bodies are read as plain UTF-8; EXT_HTTP_MODE_NORMAL bodies go
                    // through NetUtils.aesDefaultDecrypt. A throw from either path becomes an
                    // empty string.
                    if (requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                        content = new String(data, "UTF-8");
                    } else {
                        content = NetUtils.aesDefaultDecrypt(data);
                    }

                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                    content = "";
                }
                if (DEBUG_CONNECTION_DATA) {
                    DebugUtil.LogInfo(TAG, "Connection Get JSON: " + content);
                }
                // An empty decrypted string is reported as an error instead of being passed to the
                // JSON callback.
                if (content.length() == 0) {
                    content = "Connection get null json, maybe AES Decryption Error";
                    callLuaErrorCallback(content);
                    break;
                }
                callLuaJsonCallback(content);
                break;

            case EXT_HTTP_TEXT:
                String text;
                try {
                    text = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugUtil.LogWarn(TAG, "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                    text = new String(data);
                }
                if (DEBUG_CONNECTION_DATA) {
                    DebugUtil.LogInfo(TAG, "Connection Get Text: \n" + text);
                }
                callLuaTextCallback(text);
                break;

            // Binary data is passed as received, and statusCode is read only when the queued
            // Runnable runs.
            case EXT_HTTP_BINARY:
                callLuaBinaryCallback(data);
                break;


            default:
                callLuaErrorCallback("Error format");
                break;
        }
    }

    private void callLuaAuthCallback() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaAuthCallback();
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * The percent is recomputed from data.length, which is the total received so far because the
     * caller passes the full buffer. It is returned so the caller can skip reports whose percent
     * has not changed.
     */
    private float callLuaProgressCallback(final byte[] data, int totalLen) {
        final float progressPercent = totalLen > 0 ? (float) (data.length * 100L / totalLen) : 0;
        if (DEBUG_CONNECTION_DATA) {
            DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(progressPercent, data);
            }
        };
        // The same Runnable is queued on each GL thread object that is non-null. When gameActivity
        // is null the callback is dropped, and the other callLua* helpers below follow the same
        // pattern.
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }

        return progressPercent;
    }

    /**
     * Download overload: the percent comes from the running byte count, computed with a long
     * product as in the reader.
     */
    private float callLuaProgressCallback(int downloaded, int totalLen) {
        final float progressPercent = totalLen > 0 ? (float) (downloaded * 100L / totalLen) : 0;
        if (DEBUG_CONNECTION_DATA) {
            DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(progressPercent, new byte[0]);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }

        return progressPercent;
    }

    /**
     * statusCode is read when the Runnable runs on the GL side, not when it is queued.
     */
    private void callLuaJsonCallback(final String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaJsonCallback(statusCode, json);
            }
        };

        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaTextCallback(final String text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaTextCallback(statusCode, text);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaBinaryCallback(final byte[] contentData) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaBinaryCallback(statusCode, contentData);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaDownloadCallback() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaDownloadCallback(statusCode, localPath);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * The error log is written only for failures that cancle did not cause. statusCode is 0 when
     * no response was received, for example on a connect failure or an early timeout.
     */
    private void callLuaErrorCallback(final String errorMsg) {
        if (!isCanceled) {
            DebugUtil.LogErr(TAG, "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaErrorCallback(statusCode, errorMsg);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * Checks that the file exists on the caller's thread and again on a new thread created for
     * each call, not on the shared pool. A missing file sends no callback.
     */
    public static void uploadFile(final String filepath, final String requesturl, final String method) {
        File f  = new File(filepath);
        if (f.exists()) {

            new Thread() {
                public void run() {
                    File file = new File(filepath);
                    if (file.exists()) {
                        uploadFileF(file, requesturl, method);
                    }
                }
            }.start();
        }
    }

    /**
     * Sends the file as a JSON body and passes the response text to Lua. It returns true only for
     * status 200 or 201.
     */
    public static boolean uploadFileF(File file, String requesturl, String method) {
        int res = 0;
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(requesturl).openConnection();
            // Both limits use the static TIME_OUT (30000 ms by default).
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.toUpperCase());

            if (file != null) {
                OutputStream out = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);

                // send the file as Base64 in a JSON body: {"content": ...}
                InputStream fis = new FileInputStream(file);
                // The buffer is sized from available() and filled with one read; the encoding uses
                // len, the count that read returned.
                byte[] b = new byte[fis.available()];
                int len = fis.read(b);
                fis.close();
                // Base64.DEFAULT inserts line breaks into long output; JSONObject escapes them
                // inside the string value.
                String fileContent = Base64.encodeToString(b, 0, len,Base64.DEFAULT);

                JSONObject json = new JSONObject();
                json.put("content", fileContent);
                // writeBytes keeps only the low byte of each char, which is enough here because
                // Base64 output and the JSON around it are ASCII.
                dos.writeBytes(json.toString());
                dos.flush();
                dos.close();

                // For a status of 400 or more this throws, and the catch below answers Lua with an
                // empty response.
                InputStream is = conn.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                String str="";
                // readLine drops line terminators, so a multi-line response reaches Lua joined
                // into a single line.
                while ((str = dis.readLine()) != null) {
                    result+=str;
                }

                res = conn.getResponseCode();
                Log.e("TEST","mjg response code:" + result);
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    Log.e("TEST", "error: " + errorStream.toString());
                }
                // The response goes to Lua for any status that did not throw, before the 200/201
                // check decides the return value.
                UploadCallBack(result);
                if (res == 200 || res == 201) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A network error or an error status still answers Lua, with an empty response.
            UploadCallBack("");
        } finally {
            // Runs after every path, including the early return true, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * Static counterpart of the callLua* helpers for the upload path; it queues the native
     * response hook the same way, and nothing is sent when gameActivity is null.
     */
    public static void UploadCallBack (final String response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DebugUtil.LogDebug(TAG, "phy UploadCallBackJNI response: "+ response);
                UploadCallBackJNI(response);
            }
        };
        if (GameActivity.gameActivity != null)
        {
            if (GameActivity.gameActivity.uGLThread != null)
            {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null)
            {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

}
