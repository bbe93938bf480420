/*
 * Central crash reporter with two possible back ends. initialize sends a GMC config request, and
 * GmcResultListener then starts the built-in pipeline through startSdk or hands off to the
 * reflected Crittercism SDK, depending on the remote "API" value. In the built-in pipeline,
 * uncaught exceptions, handled exceptions, ANR dumps and native crashes become report maps. Each
 * map is written to /dump_current as an upload queue, with a copy written as lastCrash.stacktrace
 * in /dump_last for the next start. sendPendingReports uploads the queued files on a thread pool.
 * The public logging methods test isNmCrashEnabled and isCrittercismActive and forward to one back
 * end, the other, or both. The package's listener and task classes read context, initialized,
 * gmcValues and crashDialog directly.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public class CrashReporterImpl implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Set by checkPreviousCrash when /dump_last held files at start-up, and read by
     * didCrashOnLastLoad.
     */
    private boolean hasNativeCrash = false;
    /**
     * Once set it is never cleared, so only the first uncaught exception in the process is
     * reported and passed on to the previous handler.
     */
    private boolean handlingUncaught = false;
    /**
     * Written by setCrittercismEnabled and overwritten by initCrittercism, so the value set last
     * wins.
     */
    private boolean crittercismEnabled = false;

    private String gameCode;
    private Object crittercismInstance;
    /**
     * The most recent exception given to handleException; fatalExit logs it before killing the
     * process.
     */
    private Throwable lastThrowable;

    Context context;
    /**
     * Stays empty until a successful GMC reply replaces the whole map, so until then getApiLevel
     * returns -1 and both back ends report as off.
     */
    Map gmcValues = new HashMap();
    /**
     * Becomes true only inside startSdk; isNmCrashEnabled and AnrListener both depend on it.
     */
    boolean initialized = false;
    CrashDialog crashDialog = null;

    private CrashReportConfiguration configuration;

    /**
     * With no core threads and a SynchronousQueue, each upload runs on an idle pooled thread or a
     * new one and never waits in a queue.
     */
    private ThreadPoolExecutor reportExecutor = new ThreadPoolExecutor(
            0 // 생성되는 스레드 수
            , Integer.MAX_VALUE // 생성할 수 있는 최대 스레드 수
            , 60L // 초과한 스레드를 제거할 때까지의 대기 시간
            , TimeUnit.SECONDS // 수치 단위
            , new SynchronousQueue<Runnable>()
    );

    private static final String TAG = "CrashReporter";


    public static CrashReporterImpl getInstance() {
        return CrashReporterHolder.instance;
    }

    public String getVersion() {
        return "v1.1.1";
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setCrittercismEnabled(boolean crittercismEnabled) {
        this.crittercismEnabled = crittercismEnabled;
    }

    /**
     * Lazily created with the first caller's context; the context passed on later calls is
     * ignored.
     */
    public CrashReportConfiguration getConfiguration(Context context) {
        if (configuration == null) {
            configuration = new CrashReportConfiguration(context);
        }
        return configuration;
    }

    /**
     * Availability comes from the bridge's one-time static lookup; the shared config instance is
     * fetched once and reused by sendToCrittercism when the caller passes no config.
     */
    private void initCrittercism() {
        if (CrittercismBridge.isCrittercismAvailable()) {
            if (crittercismInstance == null) {
                crittercismInstance = CrittercismBridge.getConfigInstance();
            }
            this.crittercismEnabled = true;
            CrashLogger.info("Crittercism SDK Imported");
        } else {
            this.crittercismEnabled = false;
            CrashLogger.info("Crittercism SDK Not Imported");
        }
    }

    /**
     * Setup has two phases: this method stores the context and game code, configures logging and
     * sends the GMC request. The SDK itself starts later, from GmcResultListener.onGmcResult.
     */
    public void initialize(Context context, String gameCode, String crittercismAppId, Object crittercismConfig) {

        if (!getInstance().isInitialized()) {

            this.context = context;
            this.gameCode = gameCode;

            // 로그를 찍기위한 설정을 실행합니다.
            CrashLogger.setTag(TAG);
            CrashLogger.setDebugMode(BuildConfig.DEBUG);
            CrashLogger.setVerbose(false);
            // This runs before the game-code check, so crittercismEnabled reflects whether the SDK
            // is present even when setup stops for an empty code.
            initCrittercism();

            // 게임코드 체크
            if (TextUtils.isEmpty(gameCode)) {
                // A null or empty game code ends setup here: no GMC request is sent, initialized
                // stays false, and every built-in report path stays off.
                CrashLogger.error("gameCode is invaild. check your gamecode. CrashReport will not initialize.");
                return;
            } else {
                GameCodeManager.getInstance().setGameCode(gameCode);
            }

            CrashLogger.infoWithTag(TAG, "Crash Report SDK Version : " + getVersion());
            CrashLogger.infoWithTag(TAG, "Crash Report Service : " + "crashReport"
                    + ", Service Version : " + "Android_v1.1.1"
                    + ", Zone : real");

            // 1. GMC2 value를 가져옵니다.
            ReportSender.requestGmc(context, "crashReport", "Android_v1.1.1",
                    gameCode, "real", new GmcResultListener(this, crittercismAppId, crittercismConfig));
        }
    }

    /**
     * Called by GmcResultListener when the API value is 1. The stores and trackers are initialized
     * first because the ANR monitor and lifecycle callbacks may use them. initialized must be set
     * before checkPreviousCrash and the pending upload runs, because both pass through
     * isNmCrashEnabled and would otherwise do nothing.
     */
    final void startSdk() {

        // A. CrashReport를 초기화 합니다.
        CrashFileStore.init(context);
        BreadcrumbTracker.getInstance().init(context);
        GameCodeManager.getInstance().setContext(context);
        SessionInitializer.init(context);
        DeviceInfoCollector.getInstance().init(context);

        // B. Anr Detecting 백그라운드 동작을 시작합니다.
        startAnrMonitor();

        // C. 현재 디바이스의 SDK version을 체크합니다. min api level 14 (4.0) 보다 낮다면, SystemMonitoring을 미지원합니다.
        if (14 <= DeviceInfoUtils.getSdkVersion()) { // min api level 14 (4.0)
            // Lifecycle callbacks are registered on the Application; an Activity context registers
            // on its own application.
            if (context instanceof Activity) {
                ActivityLifecycleTracker activityLifecycleTracker = new ActivityLifecycleTracker((Activity) context);
                ((Activity) context).getApplication().registerActivityLifecycleCallbacks(activityLifecycleTracker);
            } else if (context instanceof Application) {
                ActivityLifecycleTracker activityLifecycleTracker = new ActivityLifecycleTracker((Application) context);
                ((Application) context).registerActivityLifecycleCallbacks(activityLifecycleTracker);
            } else {
                CrashLogger.debug("context is not instance of Activity(Application). System Monitoring is not supported.");
            }
        } else {
            CrashLogger.debug("API Level is less than 14. System Monitoring is not supported.");
        }

        // F. 초기화를 마칩니다.
        this.initialized = true;

        // D-1. 이전 크래시 기록이 있다면 처리합니다.
        checkPreviousCrash();

        // D-2. NDK 크래시 리포트 모듈을 설치하고 로드합니다.
        boolean isSuccess = CrashReportNDKSupport.getInstance().installAndLoadCrashReportNDK(context);
        if (!isSuccess) {
            CrashLogger.info("NMCrash NDK Report install fail");
        }

        // E. 기본 uncaughtExceptionHandler를 저장하고, CrashReport 자신으로 세팅합니다.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved first so that uncaughtException can pass each crash on to
        // it.
        Thread.setDefaultUncaughtExceptionHandler(this);

        NativeCrashManager.getInstance().sendCrashReport(null);

        // G. 이미 CrashReport 파일에 기록된 것 중에서, 충돌이 난 항목은 실제 저장서버로 전송합니다.
        sendPendingReports(false);

        CrashLogger.info("CrashReporterImpl.initialize() Success!");
    }

    /**
     * Index 0 is the bridge's initialize(Context, String, config) entry; a config supplied by the
     * caller takes precedence over the bridge's shared instance.
     */
    void sendToCrittercism(String crittercismAppId, Object crittercismConfig) {
        if (crittercismConfig != null) {
            CrittercismBridge.invokeCrittercism(0,
                    new Object[]{this.context, crittercismAppId, crittercismConfig}, CrittercismTarget.CRITTERCISM);
        } else {
            CrittercismBridge.invokeCrittercism(0,
                    new Object[]{this.context, crittercismAppId, this.crittercismInstance}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * Each call creates and starts a new watchdog; startSdk is the only caller here.
     */
    private void startAnrMonitor() {
        AnrWatchdog monitor = new AnrWatchdog();
        monitor.setListener(new AnrListener(this));
        monitor.start();
    }

    /**
     * Makes two passes over /dump_last. The first pass reports native.stacktrace, if it exists, as
     * an NDK crash. handleException writes it to /dump_current only, and the later
     * sendPendingReports in startSdk uploads it. The second pass lists the folder again because
     * handleException has just rewritten lastCrash.stacktrace. That file is shown in a dialog when
     * the configuration allows it, and then deleted.
     */
    private void checkPreviousCrash() {
        String[] ndkStacktraceFiles = CrashFileStore.listFiles(context, "/dump_last");
        Arrays.sort(ndkStacktraceFiles);

        if (ndkStacktraceFiles != null && ndkStacktraceFiles.length != 0) {
            // Any file in the folder marks the last run as crashed, including a
            // lastCrash.stacktrace left by a Java crash or ANR.
            this.hasNativeCrash = true;

            for (String fileName : ndkStacktraceFiles) {
                if (fileName.equalsIgnoreCase("native.stacktrace")) {

                    File dumpFile = new File(context.getFilesDir(), "/nmscrash//dump_last/" + fileName);
                    String reason = TextFileReader.read(dumpFile);
                    // If the dump can't be read, the method returns early and also skips the
                    // dialog pass, so lastCrash.stacktrace stays until the next start.
                    if (reason == null) {
                        return;
                    }

                    String[] msgArr = reason.split("\n");
                    if(msgArr != null && msgArr.length > 0) {
                        // 22 is the length of the prefix, so "Native Crash Reason : SIGSEGV"
                        // becomes "SIGSEGV"; any other first line is kept whole after trimming.
                        if(msgArr[0].startsWith("Native Crash Reason : ")) {
                            reason = msgArr[0].substring(22).trim();
                        } else {
                            reason = msgArr[0].trim();
                        }
                    } else {
                        // split drops trailing empty strings, so this fallback is reached only
                        // when the file holds nothing but newlines; an empty file gives [""] and
                        // therefore an empty reason.
                        reason = "Segmentation fault";
                    }

                    StackTraceElement[] elements = new StackTraceElement[1];
                    elements[0] = new StackTraceElement("JNI", "", dumpFile.getPath(), 0);

                    Throwable nativeException = new Throwable(reason);
                    nativeException.setStackTrace(elements);

                    // finishApp and sync are both false, so the report is only written to disk
                    // here.
                    handleException(Thread.currentThread(), nativeException, CrashType.NDK, false, false);
                    break;
                }
            }

            // 이전 크래시 정보를 표시하고 해당 파일을 삭제합니다.
            ndkStacktraceFiles = CrashFileStore.listFiles(context, "/dump_last");
            // Listed again to pick up the lastCrash.stacktrace that handleException has just
            // written.
            Arrays.sort(ndkStacktraceFiles);
            if (ndkStacktraceFiles != null && ndkStacktraceFiles.length != 0) {
                for (String fileName : ndkStacktraceFiles) {
                    if (fileName.equalsIgnoreCase("lastCrash.stacktrace")) {
                        // The popup depends on the configuration, but the file is deleted below
                        // either way.
                        if (getConfiguration(context).isLastCrashReportPopup()) {
                            CrashLogger.debug("Creating Crash Report Dialog for " + fileName);

                            Map data = CrashFileStore.readFile(context, "/dump_last", fileName);
                            String INFO_FORMAT = "* Previous Crash Info *\n";
                            String errorLog = (String) data.get(ReportField.STACK_TRACE.name());

                            // continue also skips the delete, so an entry without a stack trace
                            // stays in /dump_last.
                            if (TextUtils.isEmpty(errorLog)) {
                                continue;
                            }

                            String reason = INFO_FORMAT + errorLog;

                            // A dialog is posted only for an Activity context and only while none
                            // is showing; it goes through runOnUiThread because dialogs must be
                            // created on the UI thread.
                            if (context instanceof Activity && crashDialog == null) {
                                ((Activity) context).runOnUiThread(new PreviousCrashDialogTask(CrashReporterImpl.this, reason));
                            }
                        } else {
                            CrashLogger.debug("Crash Report Dialog for " + fileName + " Skip...");
                        }

                        CrashFileStore.deleteFile(context, "/dump_last", fileName);
                    }
                }
            }
        }
    }

    /**
     * finishApp true uploads all pending reports at once, but sync false means the upload
     * callbacks do not kill the process. Ending the process is left to the chained previous
     * handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashLogger.debug("CrashReporterImpl.uncaughtException() Called: ");
        // 예외 상황을 처리를 했다면, 앱 콜백은 부르지 않도록 합니다.
        if (!this.handlingUncaught) {
            this.handlingUncaught = true;
            handleException(thread, ex, CrashType.JAVA_UNCHECKED, true, false);

            if (previousHandler != null) {
                this.previousHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * <pre>
     * @Method Name : handleException
     * @Description : Exception이 발생하면, 이 함수를 통해서 이를 처리하게 된다.
     * </pre>
     *
     * @param finishApp
     * @param sync
     * @return boolean : 보고서 전송을 시작한 경우 true를 반환합니다.
     */
    public boolean handleException(Thread thread, Throwable ex, CrashType type, boolean finishApp, boolean sync) {

        // Returns false when the built-in back end is off or a write fails. It returns true only
        // when an upload of every pending file was started. Both successful writes happen before
        // any upload, so the new report is already in /dump_current when the upload begins.
        boolean isUsingNMCrash = isNmCrashEnabled();
        CrashLogger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
        if (!isUsingNMCrash) {
            CrashLogger.debug("CrashReporterImpl.handleException() Skip...");
            return false;
        }

        boolean isSuccess = false;
        // A finishApp caller wants the report delivered now, so it skips waiting for the next
        // pending upload.
        boolean sendImmediately = finishApp;

        if (ex != null) {
            CrashLogger.debugWithThrowable("caught a " + ex.getClass().getSimpleName() + " for " + this.context.getPackageName(), ex);
        }
        CrashLogger.debug("Building report");

        this.lastThrowable = ex;

        CrashType crashType = type;
        // An unchecked Unity crash is recorded as the checked type, both for its breadcrumb and
        // for the stored type name.
        if (crashType == CrashType.UNITY_UNCHECKED) {
            crashType = CrashType.UNITY_CHECKED;
        }

        // CRASH Event 발생 시 Breadcrumb 처리를 위함
        if (crashType == CrashType.JAVA_UNCHECKED) {
            // Unchecked Java crashes get a fixed "CRASH" breadcrumb, while handled exceptions
            // record their message, but only when an exception is present.
            BreadcrumbTracker.getInstance().addBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
        } else if (crashType == CrashType.JAVA_CHECKED || crashType == CrashType.UNITY_CHECKED) {
            if (ex != null) {
                BreadcrumbTracker.getInstance().addBreadcrumb(ex.getMessage(), BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION);
            }
        }

        Map data = new HashMap();
        ReportBuilder.build(context, data, crashType, ex, null);

        data.put("type", CrashType.getTypeName(crashType));

        // Each report gets its own queue file, while the /dump_last copy is overwritten, so
        // /dump_last holds only the newest report.
        String fileName = CrashFileStore.createFileName();

        // 로컬 스토리지에 저장
        try {
            CrashLogger.error("write file start");
            // If this write fails, nothing is stored. If only the second write fails, the queue
            // file already exists, yet the method still returns false.
            CrashFileStore.writeFile(context, data, "/dump_current", fileName);
            CrashFileStore.writeFile(context, data, "/dump_last", "lastCrash.stacktrace");
        } catch (IOException e) {
            e.printStackTrace();
            return isSuccess;
        }

        // If finishApp is true, the upload starts whatever sync is. If finishApp is false, the
        // upload starts only when sync is true and the configuration asks for immediate reports.
        // Otherwise the report waits for the next sendPendingReports. sync becomes each
        // SendReportTask's finishApp, so only sync callers have the process killed after each
        // response.
        if (sendImmediately || (sync && configuration.isCrashReportImmediately())) {
            sendPendingReports(sync);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * <pre>
     * @Method Name : handleAnr
     * @Description : ANR이 발생하면, CrashReport는 이 함수를 통해서 처리할 수 있습니다.
     * </pre>
     *
     * @param dumpmsg
     * @param finishApp
     * @param sync
     */
    public boolean handleAnr(String dumpmsg, CrashType type, boolean finishApp, boolean sync) {

        // Follows the same flow as handleException, but takes preformatted dump text instead of a
        // Throwable, leaves lastThrowable unchanged and always adds a system-event breadcrumb.
        boolean isUsingNMCrash = isNmCrashEnabled();
        CrashLogger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
        if (!isUsingNMCrash) {
            CrashLogger.debug("CrashReporterImpl.handleException() Skip...");
            return false;
        }

        boolean isSuccess = false;
        boolean sendImmediately = finishApp;
        CrashLogger.debug("Building report");

        // ANR Event 발생 시 Breadcrumb 처리를 위함
        BreadcrumbTracker.getInstance().addBreadcrumb("ANR_OCCURRED", BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);

        Map data = new HashMap();
        // The exception argument is null here and the dump text goes in its place as the last
        // argument.
        ReportBuilder.build(context, data, type, null, dumpmsg);

        data.put("type", CrashType.getTypeName(type));

        String fileName = CrashFileStore.createFileName();

        // 로컬 스토리지에 저장
        try {
            CrashLogger.debug("write file start");
            CrashFileStore.writeFile(context, data, "/dump_current", fileName);
            CrashFileStore.writeFile(context, data, "/dump_last", "lastCrash.stacktrace");
        } catch (IOException e) {
            e.printStackTrace();
            return isSuccess;
        }

        if (sendImmediately || (sync && configuration.isCrashReportImmediately())) {
            sendPendingReports(sync);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * <pre>
     * @Method Name : handleNativeCrash
     * @Description : NDK stacktrace
     * </pre>
     *
     * @param dumpmsg
     */
    public void handleNativeCrash(String dumpmsg) {
        // Only writes the report and never starts an upload; the queue file name comes from the
        // current time in milliseconds rather than from createFileName.
        boolean isUsingNMCrash = isNmCrashEnabled();
        CrashLogger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
        if (!isUsingNMCrash) {
            CrashLogger.debug("CrashReporterImpl.handleException() Skip...");
            return;
        }

        CrashLogger.debug("Building report");

        // CRASH Event 발생 시 Breadcrumb 처리를 위함
        BreadcrumbTracker.getInstance().addBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);

        Map data = new HashMap();
        ReportBuilder.build(context, data, CrashType.NDK, null, null);

        data.put("type", CrashType.getTypeName(CrashType.NDK));

        // The dump name is the part after the last slash: "/dumps/abc.dmp" gives "abc.dmp", and a
        // path with no slash gives the whole string.
        String[] splitText = dumpmsg.split("/");
        String dumpName = splitText[splitText.length - 1];
        data.put(ReportField.NDK_DUMPDATA.name(), dumpmsg);
        data.put(ReportField.NDK_DUMPNAME.name(), dumpName);

        // 로컬 스토리지에 저장
        try {
            CrashLogger.debug("write file start");
            String fileName = String.valueOf(System.currentTimeMillis()) + ".stacktrace";
            CrashFileStore.writeFile(context, data, "/dump_current", fileName);
            CrashFileStore.writeFile(context, data, "/dump_last", "lastCrash.stacktrace");
        } catch (IOException e) {
            // A write failure is only printed, and the caller gets no signal of it.
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * @Method Name : sendPendingReports
     * @Description : 저장된 크래시 리포트 파일들을 전송합니다.
     * </pre>
     *
     * @param finishApp
     */
    private void sendPendingReports(boolean finishApp) {
        // Hands every readable file in /dump_current to its own SendReportTask. Files stay on disk
        // until ReportSendCallback deletes them, so a file not yet deleted is submitted again on
        // the next call.
        CrashLogger.debug("CrashReporterImpl.startCrashReport(isFinishApp " + finishApp + ") Called");
        if (!isNmCrashEnabled()) {
            CrashLogger.debug("CrashReporterImpl.startCrashReport(isFinishApp " + finishApp + ") is Skip...");
            return;
        }

        String[] filesStored = CrashFileStore.listFiles(context, "/dump_current");
        // Sorting makes the uploads start in file-name order.
        Arrays.sort(filesStored);

        // 각 파일에 대해서 Background로 업로드 작업을 실행합니다.
        for (String fileName : filesStored) {

            CrashLogger.info("Sending Crash Report file : " + fileName);
            Map data = CrashFileStore.readFile(context, "/dump_current", fileName);

            // A file that reads back as null is skipped and left in place.
            if (data != null) {
                reportExecutor.execute(new SendReportTask(CrashReporterImpl.this, data, fileName, finishApp));
            }
        }
    }

    /**
     * <pre>
     * @Method Name : fatalExit
     * @Description : 프로세스를 종료합니다.
     * </pre>
     *
     */
    final void fatalExit() {
        // The lastThrowable log happens only when handleException has run. System.exit runs only
        // if killProcess has not already ended the process.
        if (this.context != null && this.lastThrowable != null) {
            CrashLogger.debugWithThrowable(this.context.getPackageName() + " fatal error : " + this.lastThrowable.getMessage(), this.lastThrowable);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Get gmc2 values.
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public String getConfigValue(String key, String defaultValue) {

        // A missing key or an empty value falls back to the default, so {"API": ""} gives the
        // default.
        if (gmcValues != null) {
            String gmc = (String) gmcValues.get(key);
            if (!TextUtils.isEmpty(gmc)) {
                defaultValue = gmc;
            }
        }

        return defaultValue;
    }

    /**
     * CrashReport 사용을 위해 필요한 조건이 갖춰졌는지 체킹합니다.
     *
     * @return
     */
    public boolean isNmCrashEnabled() {
        // True only when the API value is 1 and startSdk has finished.
        return (1 == getApiLevel() && initialized) ? true : false;
    }

    /**
     * Crittercism 사용을 위한 조건이 갖춰졌는지 체킹합니다.
     *
     * @return
     */
    public boolean isCrittercismActive() {
        // Unlike the built-in check, this does not require initialized; the API value must be 2
        // and the SDK must have been found.
        return (2 == getApiLevel() && this.crittercismEnabled) ? true : false;
    }

    /**
     * <pre>
     * @Method Name : getApiLevel()
     * @Description : 사용할 크래시 리포트 API를 구분하는 GMC 값을 가져온다.
     * </pre>
     *
     * @return
     */
    public int getApiLevel() {
        // For example, "1" gives 1, while a missing key or "x" gives -1, which matches neither
        // back end.
        String apiCode = getConfigValue("API", "-1");
        int ret = -1;
        try {
            ret = Integer.parseInt(apiCode);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return ret;
    }

    /**
     * 사용자 키 설정 함수.
     *
     * @param key
     */
    public void setUserKey(String key) {
        // With the built-in back end the key is stored in the shared configuration. Bridge index 5
        // is setUsername.
        boolean isNmCrash = isNmCrashEnabled();
        boolean isCrittercism = isCrittercismActive();

        if (context != null && isNmCrash) {
            CrashReportConfiguration config = CrashReporter.getConfiguration(context);
            config.setUserKey(key);
        }

        if (isCrittercism) {
            CrittercismBridge.invokeCrittercism(5, new Object[]{key}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * Returns false when neither back end is active; bridge index 1 is didCrashOnLastLoad.
     */
    public boolean didCrashOnLastLoad() {
        boolean didCrash = false;

        if (isNmCrashEnabled()) {
            didCrash = hasNativeCrash;

        } else if (isCrittercismActive()) {
            didCrash = (boolean) CrittercismBridge.invokeCrittercism(1, new Object[0], CrittercismTarget.CRITTERCISM);
        }

        return didCrash;
    }

    /**
     * Synchronized so that handled exceptions are written one at a time. Because finishApp is
     * true, each call also uploads every pending report.
     */
    public synchronized void logHandledException(Throwable exception) {
        if (isNmCrashEnabled()) {
            getInstance().handleException(Thread.currentThread(), exception, CrashType.JAVA_CHECKED, true, false);
        }
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(2, new Object[]{exception}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * The built-in tracker ignores an empty breadcrumb, but the SDK receives it as given (index
     * 3).
     */
    public void leaveBreadcrumb(String breadcrumb) {
        if (isNmCrashEnabled()) {
            if (!TextUtils.isEmpty(breadcrumb)) {
                BreadcrumbTracker.getInstance().addBreadcrumb(breadcrumb, BreadcrumbType.BREADCRUMB_USER_DEFINED);
            }
        }
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(3, new Object[]{breadcrumb}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * The built-in path forwards to NativeCrashManager, and the SDK path uses bridge index 4.
     */
    public void logNetworkRequest(String httpVerb, URL requestUrl,
                                  long start, long finish, long contentLength,
                                  int responseCode, Exception e) {
        if (isNmCrashEnabled()) {
            if (getInstance().isInitialized()) {
                NativeCrashManager.getInstance().logNetworkRequest(httpVerb, requestUrl, start, finish, contentLength, responseCode, e);
            }
        }
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(4, new Object[]{httpVerb, requestUrl, start, contentLength, finish, responseCode, e}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * This and the methods below use only the SDK, through bridge indexes 6 to 14, and do nothing
     * when it is inactive.
     */
    public void setMetadata(JSONObject metadata) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(6, new Object[]{metadata}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * Returns false when the SDK is inactive; otherwise returns the unboxed result of index 7.
     */
    public boolean getOptOutStatus() {
        return (isCrittercismActive()) ? (boolean) CrittercismBridge.invokeCrittercism(7, new Object[0], CrittercismTarget.CRITTERCISM) : false;
    }

    public void setOptOutStatus(boolean optOutStatus) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(8, new Object[]{optOutStatus}, CrittercismTarget.CRITTERCISM);
        }
    }

    public void beginTransaction(String name) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(9, new Object[]{name}, CrittercismTarget.CRITTERCISM);
        }
    }

    public void endTransaction(String name) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(10, new Object[]{name}, CrittercismTarget.CRITTERCISM);
        }
    }

    public void failTransaction(String name) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(11, new Object[]{name}, CrittercismTarget.CRITTERCISM);
        }
    }

    /**
     * Returns 0 when the SDK is inactive.
     */
    public int getTransactionValue(String name) {
        return (isCrittercismActive()) ? (int) CrittercismBridge.invokeCrittercism(12, new Object[]{name}, CrittercismTarget.CRITTERCISM) : 0;
    }

    public void setTransactionValue(String name, int value) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(13, new Object[]{name, value}, CrittercismTarget.CRITTERCISM);
        }
    }

    public void updateLocation(Location location) {
        if (isCrittercismActive()) {
            CrittercismBridge.invokeCrittercism(14, new Object[]{location}, CrittercismTarget.CRITTERCISM);
        }
    }

}
