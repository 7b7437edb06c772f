package com.melriro.telematics;

/**
 * Told when some task of a screen starts and stops loading, so it can show progress.
 */
public interface LoadingListener {

    void showLoading(Object task);

    void hideLoading(Object task);
}
