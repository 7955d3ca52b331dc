package com.ixnetor.community.net;

/**
 * Both methods run on the main thread.
 */
public abstract class RequestCallback<T> {
    public abstract void mainThreadOnSuccess(T result);

    public abstract void mainThreadOnFail();
}
