/*
 * Caches the attendance book list from the server and decides on each request whether to reuse it
 * or fetch it again, recording when the list was last delivered so a later close can report how
 * long it was shown. requestAttendanceList hops to the main looper, asks isRefreshTime, then
 * either replies from the cache or goes through requestAttendanceListFromServer, which parses the
 * response into one Attendance and replaces attendanceList. Each Attendance it builds holds this
 * controller and calls back into onClose, which reads lastImpressDateTime and attendanceResetCount
 * left by the most recent delivery.
 */
package com.zalvovan.columbus.attendance;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvovan.columbus.Attendance;
import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.common.ErrorCode;
import com.zalvovan.columbus.http.NetworkManager;
import com.zalvovan.columbus.log.LogManager;
import com.zalvovan.columbus.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceController {
    final static String TAG = "Columbus";

    Configuration configuration;
    NetworkManager networkManager;
    LogManager logManager;
    /**
     * Null means nothing has been fetched yet or the last parse failed, and forces a server
     * request; an empty list means the server reported no attendance book and is reused from
     * cache.
     */
    List<Attendance> attendanceList;
    /**
     * UTC string of the last delivery to a callback; empty until the first delivery, and onClose
     * does nothing while it is empty.
     */
    String lastImpressDateTime = "";
    /**
     * The resetCount of the current book, sent with the close log.
     */
    int attendanceResetCount = 0;

    public AttendanceController(Configuration configuration, NetworkManager networkManager, LogManager logManager) {
        this.configuration = configuration;
        this.networkManager = networkManager;
        this.logManager = logManager;
        this.attendanceList = null;
    }

    /**
     * The decision and the callback both run on the main thread; the callback is invoked without a
     * null check, so it must be non-null.
     */
    public void requestAttendanceList(final Columbus.AttendanceListCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRefreshTime() == true) {
                    requestAttendanceListFromServer(callback);
                } else {
                    // The list is non-null here because isRefreshTime returns true for null; a
                    // cached reply always flags the first entry as animated.
                    if (attendanceList.size() > 0) {
                        attendanceList.get(0).setAnimated(true);
                    }
                    lastImpressDateTime = Utils.getDateAndTimeUTC();
                    callback.onResponse(null, attendanceList);
                }
            }
        });
    }

    public void onClose(Attendance attendance) {
        if (lastImpressDateTime == null || lastImpressDateTime.length() == 0) {
            return;
        }

        // Shown duration is now minus the parsed delivery time, e.g. delivered at 10:00:00 and
        // closed at 10:00:30 gives 30000 ms.
        long closeDateTime = Utils.getCurrentTimeMillis();
        long impressTime = Utils.getMillis(lastImpressDateTime);

        long impressedMillis = closeDateTime - impressTime;
        logManager.sendAttendanceCloseLog(lastImpressDateTime, impressedMillis, attendanceResetCount, attendance);
    }

    private void requestAttendanceListFromServer(final Columbus.AttendanceListCallback callback) {
        networkManager.requestAttendanceList("requestAttendanceListFromServer", new NetworkManager.NetworkResponse() {
            @Override
            public void onReceive(JSONObject response) {
                // A null response reports ERROR_SYSTEM and leaves the cached list untouched.
                if (response == null) {
                    com.zalvovan.columbus.Error err = new com.zalvovan.columbus.Error(ErrorCode.ERROR_SYSTEM, "response is null");
                    callback.onResponse(err, null);
                } else {
                    // The list is replaced before parsing. On JSON failure it is dropped, so the
                    // next request tries the server again.
                    attendanceList = new ArrayList<>();
                    // An empty object or a null attendanceStatus yields an empty list, which later
                    // requests reuse from cache; these paths do not update lastImpressDateTime.
                    if (response.length() == 0) {
                        callback.onResponse(null, attendanceList);
                        Environment.testLog("[Columbus] requestAttendanceList success: not exist attendance.");
                        return;
                    }

                    if (response.isNull("attendanceStatus")) {
                        callback.onResponse(null, attendanceList);
                        Environment.testLog("[Columbus] requestAttendanceList success: not exist attendance.");
                        return;
                    }

                    try {
                        // preAttendanceStatus is optional; when absent no slots are marked and the
                        // entry is neither animated nor reset.
                        JSONObject preAttendanceStatus = response.optJSONObject("preAttendanceStatus");
                        JSONObject curAttendanceStatus = response.getJSONObject("attendanceStatus");

                        String attendanceBookCd = curAttendanceStatus.getString("attendanceBookCd");
                        String attendanceBookVersion = curAttendanceStatus.getString("attendanceBookVersion");
                        int maxSlot = curAttendanceStatus.getInt("attendanceBookMaxTurn");
                        int lastSlot = curAttendanceStatus.getInt("lastTurn");
                        int resetCount = curAttendanceStatus.getInt("resetCount");
                        long effectiveTerm = curAttendanceStatus.getLong("effectiveTerm");
                        String lastSlotExpiresDate = curAttendanceStatus.getString("lastTurnLimitDate");
                        String expireDate = curAttendanceStatus.getString("expireDate");
                        List<Integer> markedSlotList = new ArrayList<>();
                        long expireDateTime = Utils.getMillis(expireDate);
                        // effectiveTerm is in seconds and counted back from the expiry, e.g.
                        // expiry 1000000000 ms with a term of 86400 s gives a start of 913600000
                        // ms.
                        long startDateTime = expireDateTime - (1000 * effectiveTerm);
                        String startDate = Utils.getDateAndTimeUTC(startDateTime);

                        Attendance attendance = new Attendance(AttendanceController.this);
                        attendance.setAttendanceBookCd(attendanceBookCd);
                        attendance.setAttendanceBookVersion(attendanceBookVersion);
                        attendance.setMaxSlot(maxSlot);
                        attendance.setLastSlot(lastSlot);
                        attendance.setAnimated(false);
                        attendance.setResetted(false);
                        attendance.setMarkedSlotList(markedSlotList);
                        attendance.setLastSlotExpiresDate(lastSlotExpiresDate);
                        attendance.setStartDate(startDate);
                        attendance.setExpiresDate(expireDate);

                        if (preAttendanceStatus != null) {
                            String preAttendanceBookCd = preAttendanceStatus.getString("attendanceBookCd");
                            int preResetCount = preAttendanceStatus.getInt("resetCount");

                            // A matching book code and reset count marks slots 1 to preLastSlot,
                            // e.g. preLastSlot 3 gives [1, 2, 3]; any mismatch flags the entry as
                            // reset and marks nothing.
                            if (attendanceBookCd.equals(preAttendanceBookCd) == true && resetCount == preResetCount) {
                                int preLastSlot = preAttendanceStatus.getInt("lastTurn");
                                for (int i = 0; i < preLastSlot; i++) {
                                    markedSlotList.add(i + 1);
                                }
                                // The animated flag is set only when the previous and current
                                // lastTurn are equal.
                                if (preLastSlot == lastSlot) {
                                    attendance.setAnimated(true);
                                }
                            } else {
                                attendance.setResetted(true);
                            }
                        }

                        // The list was created empty just before parsing, so this holds on each
                        // successful parse and records the current resetCount.
                        if (attendanceList.size() == 0) {
                            attendanceResetCount = resetCount;
                        }

                        attendanceList.add(attendance);
                        lastImpressDateTime = Utils.getDateAndTimeUTC();
                        callback.onResponse(null, attendanceList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        attendanceList = null;
                        com.zalvovan.columbus.Error err = new com.zalvovan.columbus.Error(ErrorCode.ERROR_SYSTEM, "json exception occurred");
                        callback.onResponse(err, null);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order: the ignore-limit switch forces a fetch, then a null list forces one,
     * then an empty list is kept, and otherwise the first entry's last slot expiry decides.
     */
    private boolean isRefreshTime() {
        if (Environment.isIgnoreLimit() == true) {
            String msg = "캐싱된 정보를 사용하지 않으므로, 서버로부터 출석부를 받아온다.";
            Environment.testLog(msg);
            if (configuration.isDebugMode() == true) {
                Log.d(TAG, msg);
            }

            return true;
        }

        if (attendanceList == null) {
            String msg = "받아온 출석부가 없으므로 새로 받아온다.";
            Environment.testLog(msg);
            if (configuration.isDebugMode() == true) {
                Log.d(TAG, msg);
            }

            return true;
        }

        // With an empty cached list the server is not asked again unless the ignore-limit switch
        // is on.
        if (attendanceList.size() == 0) {
            return false;
        } else {
            Attendance attendance = attendanceList.get(0);
            String lastSlotExpiresDate = attendance.getLastSlotExpiresDate();
            long lastSlotExpiresDateTime = Utils.getMillis(lastSlotExpiresDate);
            long currentDateTime = Utils.getCurrentTimeMillis();

            // Remaining time is split for the test log, e.g. 3725000 ms gives 1 hour, 125 % 60...
            // more exactly minutes 3725 % 3600 / 60 = 2 and seconds 5, printed as 01:02:05;
            // reaching the expiry exactly triggers a refresh.
            if (currentDateTime < lastSlotExpiresDateTime) {
                long diff = lastSlotExpiresDateTime - currentDateTime;
                int hours = (int) (((diff / 1000) / 60) / 60);
                int minutes = (int) ((diff / 1000) % 3600 / 60);
                int seconds = (int) ((diff / 1000) % 60);

                Environment.testLog("리프레시 시간이 지나지 않았으므로 가져올 필요가 없다.");
                Environment.testLog(String.format("남은시간: %02d:%02d:%02d", hours, minutes, seconds));
                return false;
            } else {
                Environment.testLog("출석부를 새로 받아올 필요가 있다.");
                return true;
            }
        }
    }
}
