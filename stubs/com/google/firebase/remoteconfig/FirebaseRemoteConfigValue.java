package com.google.firebase.remoteconfig;

/**
 * Stand-in for one Remote Config value (Firebase Remote Config is not served).
 */
public interface FirebaseRemoteConfigValue {

    /**
     * Only asString exists here; the real interface also has asBoolean, asLong, asDouble and more.
     */
    String asString();
}
