package com.zenbenor.ofsugarcane.netapi;

/**
 * Result of one HTTP call made through HttpUtils.rxNet; T is the whole response body.
 * Java, so implementations may declare the parameters nullable or not.
 */
public interface OnHttpListener<T> {

    /** The body reports success (or has no success flag). */
    void onNext(T data);

    /** The body arrived but reports no success. */
    void onNoMatch(T data);

    /** Network, HTTP or parse failure. */
    void onError(Throwable t);
}
