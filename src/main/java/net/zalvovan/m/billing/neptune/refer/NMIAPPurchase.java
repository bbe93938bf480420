/*
 * Immutable record of a purchase, as given to OnNMIAPListener.onPurchase: the game's own
 * transaction id, the product, the amount, the market's transaction id and its signature. The
 * constructor sets every field once, and the getters only read them.
 */
package net.zalvovan.m.billing.neptune.refer;

public class NMIAPPurchase {
    private final long transactionId;
    private final String productId;
    private final double amount;
    /**
     * Kept apart from transactionId: this id comes from the market, the other from the game.
     */
    private final String transactionIdOnMarket;
    private final String signature;

    public NMIAPPurchase(long transactionId, String productId, double amount, String transactionIdOnMarket, String signature) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.amount = amount;
        this.transactionIdOnMarket = transactionIdOnMarket;
        this.signature = signature;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public double getAmount() {
        return amount;
    }

    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    public String getSignature() {
        return signature;
    }
}
