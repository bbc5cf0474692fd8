/*
 * Stand-in for the Fast Android Networking library: the answer parsed into the asked-for class.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
