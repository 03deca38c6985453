/*
 * Implements every PTabFolderListener callback as a no-op, so subclasses override only the ones
 * they need.
 */
package com.zalralix.widgets.tabs;

public abstract class PTabFolderAdapter implements PTabFolderListener {

    @Override
    public void close(PTabFolderEvent event) {
    }

    @Override
    public void maximize(PTabFolderEvent event) {
    }

    @Override
    public void minimize(PTabFolderEvent event) {
    }

}
