package ai.norlafen.android.service;

import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Headless JS service. A null task config means no JS task runs for the intent.
 */
public class TaskService extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }
}
