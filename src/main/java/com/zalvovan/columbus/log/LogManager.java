/*
 * Turns app events (login, offer impression, click and purchase, attendance close) into flat
 * key-value maps and passes each to the injected Logger with a log id and detail id: 1/1, 2/1,
 * 2/2, 2/3 and 4/1 respectively. Every method reads PID and game code from Configuration at call
 * time, user group and cash from the current user state, and offer fields from the StepOffer or
 * FirstOffer it is given. Offer timestamps go through the private converter, which turns UTC ISO
 * strings into a local 'yyyy-MM-dd HH:mm:ss:SSS' form. Each call builds a new HashMap, and nothing
 * is cached between calls.
 */
package com.zalvovan.columbus.log;

import com.zalvovan.columbus.Attendance;
import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.offer.FirstOffer;
import com.zalvovan.columbus.offer.StepOffer;
import com.zalvovan.columbus.user.UserStateController;
import com.zalvovan.columbus.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class LogManager {

    /**
     * Pattern for incoming timestamps: ISO style with milliseconds and a literal Z, so the parser
     * matches the letter but reads no offset from it; UTC is set on the parser instead.
     */
    private static String COLUMBUS_DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Collaborators are set once by the constructor; they are package-private and not final, so
     * code in the same package can replace them.
     */
    UserStateController userStateController;
    Configuration configuration;
    Logger logger;

    /**
     * No null checks here: a null argument surfaces only later, when a send method uses it.
     */
    public LogManager(Configuration configuration, UserStateController userStateController, Logger logger){
        this.userStateController = userStateController;
        this.configuration = configuration;
        this.logger = logger;
    }

    /**
     * Parses a UTC timestamp and reformats it in the JVM's default time zone, with a colon before
     * the milliseconds; with a UTC default zone, a time part T12:30:05.250Z comes out as
     * 12:30:05:250. A new SimpleDateFormat is built per call, so concurrent callers never share
     * one of these non-thread-safe formatters.
     */
    private String convertToZalvovanDateTime(String columbusDateTime, String columbusDateFormatString){
        String zalvovanDateTime;
        SimpleDateFormat columbusDateFormat= new SimpleDateFormat(columbusDateFormatString);
        columbusDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = columbusDateFormat.parse(columbusDateTime);
            // No time zone is set on this formatter, so the output shifts by the device's default
            // offset; at UTC+9 the example above becomes 21:30:05:250.
            DateFormat zalvovanDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            zalvovanDateTime = zalvovanDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the raw input string is logged as-is, so a field can carry either
            // format; the stack trace goes to standard error and no exception reaches the caller.
            zalvovanDateTime = columbusDateTime;
        }

        return zalvovanDateTime;
    }

    /**
     * Login event, id 1/1: identity fields only, with no timestamps or cash.
     */
    public void sendLoginLog(){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();

        // A fresh map per call; the Logger receives this instance, so an implementation may keep
        // or nest it without affecting later events.
        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup", userGroup);
        logData.put("GameCode", gameCode);
        logger.sendLog(1, 1, logData);
    }

    /**
     * Impression event, id 2/1, for a StepOffer. The first-offer and impress times must be strings
     * in the millisecond UTC pattern, or they pass through unconverted.
     */
    public void sendOfferImpressLog(StepOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        // Narrowed to int by a plain cast, so any fraction is dropped and values beyond int range
        // wrap.
        int cash = (int)userStateController.getUserState().getCash();
        // The difference divided by 1000 with truncation toward zero: 90500 left gives 90, 500
        // overdue gives 0 and 1500 overdue gives -1. It is measured at send time, not at
        // impression time.
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);
        String offerType;
        // Only the HIDE state maps to K; any other state logs N.
        if(offer.getOfferState() == StepOffer.OfferState.HIDE){
            offerType = "K";
        }else{
            offerType = "N";
        }

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", offerType); // normal or karis type. N:normal, K:karis

        // Same id pair as the FirstOffer overload, so a receiver can tell the two apart only by
        // field values.
        logger.sendLog(2, 1, logData);
    }

    /**
     * FirstOffer variant of the impression event: same keys and id 2/1, but Type is fixed to N
     * because no offer state is checked.
     */
    public void sendOfferImpressLog(FirstOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        int cash = (int)userStateController.getUserState().getCash();
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", "N"); // N:normal, K:karis

        logger.sendLog(2, 1, logData);
    }

    /**
     * Click event, id 2/2: the impression fields plus ButtonType and ClickTime read from the
     * offer, so the click time must already be set on it in the UTC pattern or it is logged
     * unconverted.
     */
    public void sendOfferClickLog(StepOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        int cash = (int)userStateController.getUserState().getCash();
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);
        String buttonType = offer.getButtonType();
        String clickTime = convertToZalvovanDateTime(offer.getClickTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String offerType;
        if(offer.getOfferState() == StepOffer.OfferState.HIDE){
            offerType = "K";
        }else{
            offerType = "N";
        }

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("ButtonType", buttonType);
        logData.put("ClickTime", clickTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", offerType); // N:normal, K:karis

        logger.sendLog(2, 2, logData);
    }

    /**
     * FirstOffer click event, id 2/2, with Type fixed to N.
     */
    public void sendOfferClickLog(FirstOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        int cash = (int)userStateController.getUserState().getCash();
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);
        String buttonType = offer.getButtonType();
        String clickTime = convertToZalvovanDateTime(offer.getClickTime(), COLUMBUS_DATE_FORMAT_MILLIS);

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("ButtonType", buttonType);
        logData.put("ClickTime", clickTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", "N"); // N:normal, K:karis

        logger.sendLog(2, 2, logData);
    }

    /**
     * Purchase event, id 2/3: carries exactly the click event's keys, including the click time; no
     * separate purchase time is recorded.
     */
    public void sendOfferPurchaseLog(StepOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        int cash = (int)userStateController.getUserState().getCash();
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);
        String buttonType = offer.getButtonType();
        String clickTime = convertToZalvovanDateTime(offer.getClickTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String offerType;
        if(offer.getOfferState() == StepOffer.OfferState.HIDE){
            offerType = "K";
        }else{
            offerType = "N";
        }

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("ButtonType", buttonType);
        logData.put("ClickTime", clickTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", offerType); // N:normal, K:karis

        logger.sendLog(2, 3, logData);
    }

    /**
     * FirstOffer purchase event, id 2/3, with the same keys as its click log and Type fixed to N.
     */
    public void sendOfferPurchaseLog(FirstOffer offer){
        String pid = configuration.getPID();
        String userGroup = userStateController.getUserState().getUserGroup();
        String gameCode = configuration.getGameCode();
        String firstOfferTime = convertToZalvovanDateTime(offer.getFirstOfferTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        String itemID = offer.getItemID();
        String amount = offer.getDisplayAmount();
        String impressTime = convertToZalvovanDateTime(offer.getImpressTime(), COLUMBUS_DATE_FORMAT_MILLIS);
        int cash = (int)userStateController.getUserState().getCash();
        int remainTime = (int)((offer.getExpiresTime() - Utils.getCurrentTimeMillis()) / 1000);
        String buttonType = offer.getButtonType();
        String clickTime = convertToZalvovanDateTime(offer.getClickTime(), COLUMBUS_DATE_FORMAT_MILLIS);

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("UserGroup",userGroup );
        logData.put("GameCode",gameCode );
        logData.put("FirstOfferTime", firstOfferTime);
        logData.put("ItemId", itemID);
        logData.put("Amount", amount);
        logData.put("ImpressTime", impressTime);
        logData.put("ButtonType", buttonType);
        logData.put("ClickTime", clickTime);
        logData.put("Cash", cash);
        logData.put("RemainTime", remainTime);
        logData.put("Type", "N"); // N:normal, K:karis

        logger.sendLog(2, 3, logData);
    }

    /**
     * Attendance-close event, id 4/1. Unlike the offer logs it reads no user state, uses lower
     * camel-case keys and logs impressedMilliSeconds raw as a long; only impressTime is converted.
     * The attendance must be non-null, since its getters are called directly.
     */
    public void sendAttendanceCloseLog(String impressTime, long impressedMilliSeconds, int resetCount, Attendance attendance){
        String pid = configuration.getPID();
        String gameCode = configuration.getGameCode();
        String impressedTime = convertToZalvovanDateTime(impressTime, COLUMBUS_DATE_FORMAT_MILLIS);
        String attendanceCd = attendance.getAttendanceBookCd();
        String attendanceVer = attendance.getAttendanceBookVersion();
        int totalCnt = attendance.getMaxSlot();
        int lastSlot = attendance.getLastSlot();

        Map<String, Object> logData = new HashMap<>();
        logData.put("PID", pid);
        logData.put("GameCode",gameCode );
        logData.put("attendanceCd", attendanceCd);
        logData.put("attendanceVersion", attendanceVer);
        logData.put("resetCount", resetCount);
        logData.put("totalSlot", totalCnt);
        logData.put("lastSlot", lastSlot);
        logData.put("impressedTime", impressedTime);
        logData.put("impressedMilliseconds", impressedMilliSeconds);

        logger.sendLog(4, 1, logData);

    }
}
