package net.zalvovan;

/**
 * The SDK's views shown over the game.
 */
public interface UiView {
    /** Hears how a shown view went. */
    interface ShowViewListener {
        /**
         * Each method reports one outcome of a shown view.
         */
        void onRewarded();

        void onOpened();

        void onFailed();

        void onClosed();
    }
}
