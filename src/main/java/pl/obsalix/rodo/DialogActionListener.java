package pl.obsalix.rodo;

import android.content.DialogInterface;

/**
 * Maps dialog actions to activity action.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener
{
    /**
     * Performed action: 0 reloads the current page, any other value exits.
     */
    public final int action;

    /**
     * Activity on which action is performed.
     */
    public final RodoActivity activity;

    public DialogActionListener(final RodoActivity activity, final int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(action)
        {
            case 0:
            {
                if (activity.rodoView != null)
                {
                    // Dismissed before reloading, so a failed reload can show the same cached
                    // dialog again.
                    dialog.dismiss();
                    RodoView view = activity.rodoView;
                    view.loadContent(view.url);
                }
                else
                {
                    // Without a view there is nothing to retry, so retry also exits.
                    activity.exitRodo();
                }
                break;
            }
            default:
            {
                activity.exitRodo();
                break;
            }
        }
    }
}
