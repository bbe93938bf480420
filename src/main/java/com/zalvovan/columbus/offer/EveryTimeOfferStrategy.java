package com.zalvovan.columbus.offer;

/**
 * Every request may ask the server for a next offer.
 */
public class EveryTimeOfferStrategy implements OfferStrategy {
    @Override
    public boolean isOfferTime() {
        // No local limit; whether an offer comes back is up to the server.
        return true;
    }
}
