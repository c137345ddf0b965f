// Stand-in for cardslib's CardCursorAdapter: a CursorAdapter that shows the Card getCardFromCursor builds for each row.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import it.gmariotti.cardslib.library.view.CardViewNative;

public abstract class CardCursorAdapter extends CursorAdapter {
    public CardCursorAdapter(Context context) {
        super(context, null, 0);
    }

    protected abstract Card getCardFromCursor(Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return CardViewNative.inflate(parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((CardViewNative) view).setCard(getCardFromCursor(cursor));
    }
}
