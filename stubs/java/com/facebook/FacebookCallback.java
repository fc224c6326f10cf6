// STAND-IN for the Facebook SDK's FacebookCallback; not Facebook's code.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
