// Stand-in for cardslib's Card: inner layout, optional header and thumbnail, whole-card and partial click listeners.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class Card extends BaseCard {
    public static final int CLICK_LISTENER_THUMBNAIL_VIEW = 1;

    private CardHeader header;
    private CardThumbnail thumbnail;
    private OnCardClickListener onClickListener;
    private final Map<Integer, OnCardClickListener> partialListeners = new LinkedHashMap<>();

    public Card(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public void addCardThumbnail(CardThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public CardThumbnail getCardThumbnail() {
        return thumbnail;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        onClickListener = listener;
    }

    public OnCardClickListener getOnClickListener() {
        return onClickListener;
    }

    /** area: CLICK_LISTENER_THUMBNAIL_VIEW, the one the app uses; any other value means the whole card. */
    public void addPartialOnClickListener(int area, OnCardClickListener listener) {
        partialListeners.put(area, listener);
    }

    public Map<Integer, OnCardClickListener> getPartialOnClickListeners() {
        return partialListeners;
    }

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }
}
