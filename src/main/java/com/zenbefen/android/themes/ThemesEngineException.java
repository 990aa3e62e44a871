package com.zenbefen.android.themes;

/**
 * Runtime exception which appears inside themes engine logic.
 */
public class ThemesEngineException extends RuntimeException {

    /**
     * This carries no message or cause; the type alone identifies the failure.
     */
    public ThemesEngineException() { }

}
