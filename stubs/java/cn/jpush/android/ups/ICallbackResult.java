// Stand-in for the JPush SDK (not served): its generic result callback, which the app reuses for its own calls.
package cn.jpush.android.ups;

public interface ICallbackResult<T> {
    void onResult(T result);
}
