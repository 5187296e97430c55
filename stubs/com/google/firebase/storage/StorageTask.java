// Stand-in for Cloud Storage for Firebase (firebase-storage, not served): a transfer whose
// listeners can be added and removed; they run on the main thread, as the library's do.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    long bytesTransferred;
    long totalByteCount = -1;

    private boolean complete;
    private ResultT result;
    private Exception exception;
    private final List<OnSuccessListener<? super ResultT>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnCompleteListener<ResultT>> completeListeners = new ArrayList<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    synchronized void fail(Exception e) {
        complete = true;
        exception = e;
        dispatch();
    }

    /** Once the task is complete, calls each listener still registered, once. */
    private synchronized void dispatch() {
        if (!complete) {
            return;
        }
        final List<OnSuccessListener<? super ResultT>> successes = new ArrayList<>(successListeners);
        final List<OnFailureListener> failures = new ArrayList<>(failureListeners);
        final List<OnCompleteListener<ResultT>> completions = new ArrayList<>(completeListeners);
        successListeners.clear();
        failureListeners.clear();
        completeListeners.clear();
        mainThread.post(() -> {
            if (exception == null) {
                for (OnSuccessListener<? super ResultT> listener : successes) listener.onSuccess(result);
            } else {
                for (OnFailureListener listener : failures) listener.onFailure(exception);
            }
            for (OnCompleteListener<ResultT> listener : completions) listener.onComplete(this);
        });
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Stops the transfer; a task that has already ended (each of this stand-in's fails at once) stays as it is. */
    public synchronized boolean cancel() {
        return false;
    }

    @Override
    public boolean isCanceled() {
        // Always false here, because cancel never stops a task in this stub; in the library a task
        // whose cancel takes effect reports true.
        return false;
    }

    @Override
    public synchronized ResultT getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    @Override
    public synchronized <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        successListeners.add(listener);
        dispatch();
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return addOnSuccessListener(value -> executor.execute(() -> listener.onSuccess(value)));
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        // The activity is ignored here, so the listener stays registered until the task completes;
        // the library removes an activity-scoped listener when that activity stops.
        return addOnSuccessListener(listener);
    }

    @Override
    public synchronized StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        dispatch();
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return addOnFailureListener(e -> executor.execute(() -> listener.onFailure(e)));
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        // The activity is ignored here as well: the listener is not removed when the activity
        // stops, as the library would remove it.
        return addOnFailureListener(listener);
    }

    @Override
    public synchronized StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        completeListeners.add(listener);
        dispatch();
        return this;
    }

    /** Progress is reported while bytes move; a transfer that fails at once reports none. */
    public synchronized StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public synchronized StorageTask<ResultT> removeOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        successListeners.remove(listener);
        return this;
    }

    public synchronized StorageTask<ResultT> removeOnFailureListener(OnFailureListener listener) {
        failureListeners.remove(listener);
        return this;
    }

    public synchronized StorageTask<ResultT> removeOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.remove(listener);
        return this;
    }
}
