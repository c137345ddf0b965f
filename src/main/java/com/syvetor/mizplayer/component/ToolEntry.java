/*
 * Holds a single public title string and has no behaviour of its own.
 */
package com.syvetor.mizplayer.component;

public class ToolEntry {
    public String title;
}
