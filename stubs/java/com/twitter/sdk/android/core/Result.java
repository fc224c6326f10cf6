// STAND-IN for Twitter Kit's Result; not Twitter's code.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
