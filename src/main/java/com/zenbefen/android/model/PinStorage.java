package com.zenbefen.android.model;

import java.util.HashMap;

/**
 * Last pin values keyed as UserProfile keys them ("projectId-deviceId-" then the pin type code and
 * index). Read from the profile JSON by GsonFactory.PinStorageAdapter.
 */
public class PinStorage extends HashMap<String, String> {
}
