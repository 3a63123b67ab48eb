package calvizo.sds.ws.callback;

import calvizo.core.ws.WebApiTask;

/**
 * SDS のレスポンスを解析するコールバック（{@link WebApiTask.ParseCallback} と同じ形）。
 */
public interface ParseCallback<T> extends WebApiTask.ParseCallback<T> {
}
