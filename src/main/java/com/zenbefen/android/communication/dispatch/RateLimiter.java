package com.zenbefen.android.communication.dispatch;

/**
 * Allows an action only when count is below limit and actionId is not negative; with limit 5,
 * count 4 passes and count 5 fails.
 */
public final class RateLimiter {

    private final int limit;

    public RateLimiter(int limit) {
        this.limit = limit;
    }

    public boolean allows(short actionId, int count) {
        if (count >= limit) {
            return false;
        }
        return actionId >= 0;
    }

}
