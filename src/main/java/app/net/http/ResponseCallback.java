/*
 * Receives a request's Result, which holds either a converted value or an error.
 */
package app.net.http;

public interface ResponseCallback<T> {
    void onResponse(Result<T> result);
}
