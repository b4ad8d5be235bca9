/*
 * Maps an upload result code, fixed at construction, to one string resource and shows it as a
 * snackbar on the activity held by the upload task.
 */
package app.attachment;

import app.main.MainActivity;

import pl.obsalix.poczta.R;

/**
 * Shows an upload result snackbar on owner.activity.
 */
public final class ToastRunnable implements Runnable {

	/**
	 * 0 means file not found, 1 canceled, 2 limit exceeded, and 3 and 4 upload error; any other
	 * value, including negatives, shows the response-error text.
	 */
	public final int kind;
	public final AttachmentUploadTask owner;

	public ToastRunnable(AttachmentUploadTask owner, int kind) {
		this.kind = kind;
		this.owner = owner;
    }

	/**
	 * Reads owner.activity when it runs rather than when it is constructed, so it uses whichever
	 * activity the task holds at that moment.
	 */
	@Override
	public final void run() {
		switch(kind) {
        case 0: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_file_not_found));
            break;
        }
        case 1: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_upload_canceled));
            break;
        }
        case 2: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_upload_limit_exceeded));
            break;
        }
        case 3: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_upload_error));
            break;
        }
        case 4: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_upload_error));
            break;
        }
        default: {
            MainActivity activity = owner.activity;
            activity.showSnackbar(activity.getResources().getString(R.string.upload_task_response_error));
            break;
        }
		}
	}
}
