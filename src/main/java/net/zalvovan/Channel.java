package net.zalvovan;

/**
 * The sign-in channels: the code sent to the auth server, and the key of the channel's id in the
 * server's player list.
 */
public enum Channel {
    /**
     * Both strings are values the server reads, so renaming them changes what is sent.
     */
    GooglePlus("GooglePlus", "googlePlusId");

    private final String channelCode;
    private final String idKey;

    Channel(String channelCode, String idKey) {
        this.channelCode = channelCode;
        this.idKey = idKey;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getIdKey() {
        return idKey;
    }
}
