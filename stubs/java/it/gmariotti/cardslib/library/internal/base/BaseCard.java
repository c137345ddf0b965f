// Stand-in for cardslib's BaseCard: context, id, inner layout and the row view a card is shown in.
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.view.CardViewNative;

public abstract class BaseCard {
    private final Context context;
    private final int innerLayout;
    private String id;
    private CardViewNative cardView;

    protected BaseCard(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    public Context getContext() {
        return context;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CardViewNative getCardView() {
        return cardView;
    }

    public void setCardView(CardViewNative cardView) {
        this.cardView = cardView;
    }

    /** Called with the inflated inner layout (for a thumbnail: its ImageView) each time the card is shown. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
