// Stand-in for Google Play Games (its package is not served): called members only; a local player signs in.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
