// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID), which cannot run
// under Robolectric: the push token of this install.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
