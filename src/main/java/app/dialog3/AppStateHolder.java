package app.dialog3;

import androidx.lifecycle.MutableLiveData;

/**
 * The one pending permission/keep-alive prompt of the app: the request the prompt dialogs show,
 * observed by the dialog that is open. Null means no prompt is pending.
 */
public class AppStateHolder extends MutableLiveData<BillingRequest> {
    private static AppStateHolder instance;

    public static synchronized AppStateHolder getInstance() {
        if (instance == null) {
            instance = new AppStateHolder();
        }
        return instance;
    }

    public static AppStateHolder get() {
        return getInstance();
    }

    /** No prompt is pending any more. */
    public static void reset() {
        getInstance().setValue(null);
    }

    /** Starts a new, empty request, which the guide then fills. */
    public static void clearState() {
        getInstance().setValue(new BillingRequest());
    }

    public BillingRequest getRequest() {
        return getValue();
    }

    public void setRequest(BillingRequest request) {
        setValue(request);
    }

    public void setState(BillingRequest request) {
        setValue(request);
    }

    public void postState(BillingRequest request) {
        postValue(request);
    }

    /** Makes the request the pending prompt. */
    public void enqueue(BillingRequest request) {
        setValue(request);
    }
}
