package net.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.List;

import net.zalvovan.impl.GooglePlusImpl;

/**
 * The GooglePlus channel's public types, and its API client.
 */
public class GooglePlus {
    /** Whether sign-in also asks for the Drive app folder. */
    public static boolean IS_INCLUDE_DRIVE_API = false;

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> appBuddies, List<GooglePlusProfile> buddies);
    }

    /** A Google+ person, with the game's player id when the person plays. */
    public static class GooglePlusProfile {
        private final Person person;
        /**
         * Stays null until setPlayerID, which is called only for a person who plays.
         */
        private String playerID = null;

        public GooglePlusProfile(Person person) {
            this.person = person;
        }

        public String getGooglePlusID() {
            // A profile made without a person has no Google+ id.
            return person == null ? null : person.getId();
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
    }

    /** The client of the last sign-in; null before it. */
    public static GoogleApiClient getGoogleAPIClient() {
        return GooglePlusImpl.getInstance().getGooglePlusClient();
    }
}
