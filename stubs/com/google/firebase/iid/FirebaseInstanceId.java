// Stand-in for Firebase's FirebaseInstanceId: the holder of this device's push token. The push
// service that issues tokens can't be reached here, so a run hands the token in with setToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
