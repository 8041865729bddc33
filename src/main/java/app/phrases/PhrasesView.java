package app.phrases;

import app.pager.MenuCallback;

/**
 * View contract for the phrases screen: its back handling, and a refresh hook.
 */
public interface PhrasesView extends MenuCallback
{
    boolean handleBackPressed();
    void refresh();
}
