/*
 * Wraps a value being loaded in one of three subclasses, and the state checks test which subclass
 * the object is rather than reading a stored flag. Loading and success carry data with no message,
 * while an error carries a message and null data.
 */
package com.melriro.telematics.data;

/**
 * The state of a value that is being loaded: loading, loaded, or failed with a message.
 */
public abstract class Resource<T> {
    private final T data;
    private final String message;

    protected Resource(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A new state needs its own subclass and its own check here, because an object that is none of
     * the three subclasses answers false to all three checks.
     */
    public boolean isLoading() {
        return this instanceof LoadingResource;
    }

    public boolean isSuccess() {
        return this instanceof SuccessResource;
    }

    public boolean isError() {
        return this instanceof ErrorResource;
    }

    public static class LoadingResource<T> extends Resource<T> {
        public LoadingResource(T data) {
            super(data, null);
        }
    }

    public static class SuccessResource<T> extends Resource<T> {
        public SuccessResource(T data) {
            super(data, null);
        }
    }

    public static class ErrorResource<T> extends Resource<T> {
        public ErrorResource(String message) {
            super(null, message);
        }
    }
}
