/*
 * Collects HTTP requests for one batch, each paired with a response class, an error class and a
 * callback. The constructor builds a request factory from the transport. add appends entries in
 * call order, and setRootUrl replaces the stored root URL.
 */
package batch;

import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Sleeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;

public final class RequestBatch
{
    private final HttpRequestFactory requestFactory;
    /**
     * Package-private and kept in insertion order. No entry holds a null part, because add checks
     * each argument before storing.
     */
    List<CallbackEntry<?, ?>> requests;
    private Sleeper defaultHandler;
    private GenericUrl rootUrl;
    
    public RequestBatch(final HttpTransport transport, final HttpRequestInitializer requestInitializer) {
        this.rootUrl = new GenericUrl("https://www.googleapis.com/batch");
        this.requests = new ArrayList<CallbackEntry<?, ?>>();
        this.defaultHandler = Sleeper.DEFAULT;
        // A null initializer selects the plain factory, so requests from it get no extra
        // configuration from this class.
        if (requestInitializer == null) {
            this.requestFactory = transport.createRequestFactory();
        }
        else {
            this.requestFactory = transport.createRequestFactory(requestInitializer);
        }
    }
    
    /**
     * Throws NullPointerException for any null argument before anything is stored, and returns
     * this so calls can be chained.
     */
    public <T, E> RequestBatch add(final HttpRequest commonRequest, final Class<T> responseClass, final Class<E> errorClass, final BatchCallback<T, E> callback) throws IOException {
        Preconditions.checkNotNull(commonRequest);
        Preconditions.checkNotNull(callback);
        Preconditions.checkNotNull(responseClass);
        Preconditions.checkNotNull(errorClass);
        this.requests.add(new CallbackEntry<T, E>(callback, responseClass, errorClass, commonRequest));
        return this;
    }
    
    public RequestBatch setRootUrl(final GenericUrl url) {
        this.rootUrl = url;
        return this;
    }
    
    static class CallbackEntry<T, E>
    {
        final BatchCallback<T, E> callback;
        final Class<T> responseClass;
        final Class<E> errorClass;
        final HttpRequest request;
        
        CallbackEntry(final BatchCallback<T, E> callback, final Class<T> responseClass, final Class<E> errorClass, final HttpRequest request) {
            this.callback = callback;
            this.responseClass = responseClass;
            this.errorClass = errorClass;
            this.request = request;
        }
    }
}
