/*
 * Holds the single shared GameCodeManager, created when this class loads.
 */
package net.zalvovan.crash.impl;

class GameCodeManagerHolder {
    static final GameCodeManager INSTANCE = new GameCodeManager();

    private GameCodeManagerHolder() {
    }
}
