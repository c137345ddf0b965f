// Stand-in for cardslib's CardArrayAdapter: an ArrayAdapter of cards, each shown in a cardslib_row.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import it.gmariotti.cardslib.library.view.CardViewNative;

public class CardArrayAdapter extends ArrayAdapter<Card> {
    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewNative row = convertView instanceof CardViewNative ? (CardViewNative) convertView : CardViewNative.inflate(parent);
        row.setCard(getItem(position));
        return row;
    }
}
