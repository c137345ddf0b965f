/*
 * Callbacks a media fragment makes to its host for a loaded index, a chosen category and a back
 * press.
 */
package com.syvetor.mizplayer.browse;

public interface MediaFragmentListener {
    void onIndexLoaded();

    void onCategorySelected(String value);

    boolean onBackButtonPressed();
}
