package batch;

import com.google.api.client.util.Preconditions;
import com.google.api.client.util.y_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import http.Request;
import http.RequestFactory;
import http.RequestInitializer;
import http.Transport;
import http.Url;

public final class RequestBatch
{
    private final RequestFactory requestFactory;
    List<CallbackEntry<?, ?>> requests;
    private y_2 defaultHandler;
    private Url rootUrl;
    
    public RequestBatch(final Transport transport, final RequestInitializer requestInitializer) {
        this.rootUrl = new Url("https://www.googleapis.com/batch");
        this.requests = new ArrayList<CallbackEntry<?, ?>>();
        this.defaultHandler = y_2.a;
        if (requestInitializer == null) {
            this.requestFactory = transport.createRequestFactory();
        }
        else {
            this.requestFactory = transport.createRequestFactory(requestInitializer);
        }
    }
    
    public <T, E> RequestBatch add(final Request commonRequest, final Class<T> responseClass, final Class<E> errorClass, final BatchCallback<T, E> callback) throws IOException {
        Preconditions.checkNotNull(commonRequest);
        Preconditions.checkNotNull(callback);
        Preconditions.checkNotNull(responseClass);
        Preconditions.checkNotNull(errorClass);
        this.requests.add(new CallbackEntry<T, E>(callback, responseClass, errorClass, commonRequest));
        return this;
    }
    
    public RequestBatch setRootUrl(final Url url) {
        this.rootUrl = url;
        return this;
    }
    
    static class CallbackEntry<T, E>
    {
        final Class<T> responseClass;
        final Class<E> errorClass;
        final Request request;
        
        CallbackEntry(final BatchCallback<T, E> callback, final Class<T> responseClass, final Class<E> errorClass, final Request request) {
            this.responseClass = responseClass;
            this.errorClass = errorClass;
            this.request = request;
        }
    }
}
