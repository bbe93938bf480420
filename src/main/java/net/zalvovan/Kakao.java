package net.zalvovan;

/**
 * The Kakao channel's listener types.
 */
public class Kakao {
    /** Marker for the listeners that answer a channel request. */
    public interface ResponseListener {
    }
}
