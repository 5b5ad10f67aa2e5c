// Stand-in for the okhttputils library (not served): the answer callback.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Runs on okhttp's thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Runs on the main thread. */
    public abstract void onError(Call call, Exception e);

    /** Runs on the main thread. */
    public abstract void onResponse(T response);
}
