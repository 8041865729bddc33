package app.phrases;

import app.pager.MenuCallback;

/**
 * View contract for the phrases screen: whether a filter is active, and a refresh hook.
 */
public interface PhrasesView extends MenuCallback
{
    boolean isFilterActive();
    void refresh();
}
