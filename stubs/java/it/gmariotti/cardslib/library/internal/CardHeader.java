// Stand-in for cardslib's CardHeader: an inner layout plus an overflow button that opens a popup menu.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardHeader extends BaseCard {
    private boolean overflowVisible;
    private int popupMenu;
    private OnClickCardHeaderPopupMenuListener popupListener;

    public CardHeader(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void setButtonOverflowVisible(boolean visible) {
        overflowVisible = visible;
    }

    public boolean isButtonOverflowVisible() {
        return overflowVisible;
    }

    public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
        popupMenu = menuRes;
        popupListener = listener;
    }

    public int getPopupMenu() {
        return popupMenu;
    }

    public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
        return popupListener;
    }

    public interface OnClickCardHeaderPopupMenuListener {
        /** card is the Card that holds this header. */
        void onMenuItemClick(BaseCard card, MenuItem item);
    }
}
