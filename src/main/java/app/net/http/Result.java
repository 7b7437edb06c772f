/*
 * Holds either a value or an error. Each constructor sets only one of them and leaves the other
 * null.
 */
package app.net.http;

public final class Result<T> {
    private T value;
    private Throwable error;

    public Result(T data) {
        this.value = data;
    }

    public Result(Throwable e) {
        this.error = e;
    }

    public Throwable getError() {
        return error;
    }

    public T getValue() {
        return value;
    }
}
