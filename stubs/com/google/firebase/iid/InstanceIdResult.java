// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase): the answer of FirebaseInstanceId.getInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
