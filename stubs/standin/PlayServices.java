/*
 * The state behind the Google Play services stand-in (stubs/com/google/android/gms), which stands
 * in for Google's sign-in and games service: whether the services are there, the device's default
 * account with its Google+ person and the people it sees, the advertising id, the tokens handed out
 * and the games data (achievements, scores, events, quests, gift and wish requests) kept in memory.
 * No account is signed in until a test's own call, or the start example, sets one.
 */
package standin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayServices {
    /** What isGooglePlayServicesAvailable answers: ConnectionResult.SUCCESS, or its error code. */
    public static int availability = ConnectionResult.SUCCESS;
    public static final String ADVERTISING_ID = UUID.randomUUID().toString();

    /** Whether the device reaches the services' servers; offline, token fetches fail. */
    public static boolean online = true;
    public static String accountName = null;
    public static Person person = null;
    public static List<Person> visiblePeople = new ArrayList<Person>();
    public static final Set<String> tokens = new HashSet<String>();

    public static final Set<String> unlockedAchievements = new HashSet<String>();
    public static final Map<String, Long> bestScores = new HashMap<String, Long>();
    public static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    public static final Set<String> claimedMilestones = new HashSet<String>();
    public static final Map<String, GameRequest> inbox = new LinkedHashMap<String, GameRequest>();
    static final Map<String, QuestState> quests = new LinkedHashMap<String, QuestState>();
    static QuestUpdateListener questListener = null;

    /** Makes accountName the device's default account, for person, who sees visiblePeople. */
    public static void signIn(String accountName, Person person, Person... visiblePeople) {
        PlayServices.accountName = accountName;
        PlayServices.person = person;
        PlayServices.visiblePeople = new ArrayList<Person>(Arrays.asList(visiblePeople));
    }

    /** Back to the start: services there, no account, no games data. */
    public static void reset() {
        availability = ConnectionResult.SUCCESS;
        online = true;
        signIn(null, null);
        tokens.clear();
        unlockedAchievements.clear();
        bestScores.clear();
        eventCounts.clear();
        claimedMilestones.clear();
        inbox.clear();
        quests.clear();
        questListener = null;
    }

    /** A quest that completes once its event's count reaches target, rewarding rewardData. */
    public static void addQuest(String questId, String name, String eventId, int target, String milestoneId, String rewardData) {
        quests.put(questId, new QuestState(new Quest(questId, name, new Milestone(milestoneId, rewardData.getBytes(Charset.forName("UTF-8")))), eventId, target));
    }

    static class QuestState {
        final Quest quest;
        final String eventId;
        final int target;
        boolean completed = false;

        QuestState(Quest quest, String eventId, int target) {
            this.quest = quest;
            this.eventId = eventId;
            this.target = target;
        }
    }

    /** A gift or wish request that another player sent to this one. */
    public static void receiveRequest(String requestId, String senderName, int type) {
        inbox.put(requestId, new GameRequest(requestId, new Player(senderName), type));
    }

    /** What the inbox screen answers when the player picks these requests. */
    public static Intent inboxResult(String... requestIds) {
        return new Intent().putExtra("requests", requestIds);
    }

    /** Throws as the service does when a call needs the client connected with api. */
    public static void check(GoogleApiClient client, Api api) {
        if (client == null || !client.isConnected(api))
            throw new IllegalStateException("GoogleApiClient is not connected to " + api);
    }

    public static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void registerQuestListener(QuestUpdateListener listener) {
        questListener = listener;
    }

    /** Counts the event and completes each quest on it that reaches its target. */
    public static void countEvent(String eventId, int amount) {
        Integer count = eventCounts.get(eventId);
        eventCounts.put(eventId, (count == null ? 0 : count) + amount);
        for (final QuestState state : quests.values()) {
            if (!eventId.equals(state.eventId) || state.completed || eventCounts.get(eventId) < state.target)
                continue;
            state.completed = true;
            final QuestUpdateListener listener = questListener;
            if (listener != null) {
                onMainLooper(new Runnable() {
                    public void run() {
                        listener.onQuestCompleted(state.quest);
                    }
                });
            }
        }
    }

    /** Claims a completed quest's milestone once; false when it can't be claimed. */
    public static boolean claim(String questId, String milestoneId) {
        QuestState state = quests.get(questId);
        return state != null && state.completed && milestoneId.equals(state.quest.getCurrentMilestone().getMilestoneId())
                && claimedMilestones.add(questId + "/" + milestoneId);
    }
}
