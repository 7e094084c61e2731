// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks), which cannot run
// under Robolectric: makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
