package calvizo.sds.ws.callback;

import calvizo.core.ws.WebApiTask;

/**
 * SDS の通信結果を受け取るコールバック（{@link WebApiTask.TaskCallback} と同じ形）。
 */
public interface TaskCallback<T> extends WebApiTask.TaskCallback<T> {
}
