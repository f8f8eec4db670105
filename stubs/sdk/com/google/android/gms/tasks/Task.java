// Stand-in for Google Play Games (its package is not served): called members only; a local player signs in.
package com.google.android.gms.tasks;

/** A task that has completed successfully with its result. */
public class Task<T> {

    private final T m_result;

    public Task(T result) {
        m_result = result;
    }

    /** Runs the listener at once, the task being complete. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(m_result);
        return this;
    }
}
