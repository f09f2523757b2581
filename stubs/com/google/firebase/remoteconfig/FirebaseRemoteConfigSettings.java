// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config, which needs
// Google's services and a Firebase project): the app builds them with the defaults.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
