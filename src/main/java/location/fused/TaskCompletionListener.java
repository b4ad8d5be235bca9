/*
 * Listens on a Task and on a cancellation token on behalf of a stored TaskCompletionSource.
 * onComplete forwards only failures, using trySetException, so a source that is already complete
 * stays as it is. A successful task sets nothing here.
 */
package location.fused;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class TaskCompletionListener implements OnCompleteListener, OnTokenCanceledListener {
    public final TaskCompletionSource taskSource;

    public TaskCompletionListener(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    @Override
    public void onCanceled() {
        this.taskSource.a.c();
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            // A failed task is expected to carry an exception; a null one throws
            // NullPointerException here instead of being passed on.
            Objects.requireNonNull(exception);
            this.taskSource.trySetException(exception);
        }
    }
}
