package com.zenbefen.android;

/**
 * Gives code outside the communication layer the app's logger factory.
 */
public final class FactoryProvider {

    private FactoryProvider() {
    }

    public static AppLogger.Factory getFactoryInstance() {
        return AppLogger.getFactory();
    }
}
