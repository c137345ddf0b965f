/*
 * Lets a screen hand the toolbar an entry whose title it should show.
 */
package com.syvetor.mizplayer.component;

public interface IToolBar {
    void updateToolTitle(ToolEntry entry);
}
