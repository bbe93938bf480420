package com.zalvovan.columbus.offer;

/**
 * Decides locally whether a next offer may be requested from the server now.
 */
public interface OfferStrategy {
    /**
     * True when a next-offer request may be sent to the server now.
     */
    boolean isOfferTime();
}
