// Stand-in for cardslib's CardViewNative: the row (layout cardslib_row) showing a card's header, thumbnail and inner layout.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.syvetor.mizplayer.R;

import java.util.Map;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

/**
 * Fills a row inflated from cardslib_row with a Card, showing the header, overflow button and
 * thumbnail only when present and inflating the inner layouts into their frames. Partial listeners
 * for areas other than the thumbnail go to the whole card, where cardslib sets each on its own
 * area; expand, swipe and long click are left out, unlike cardslib.
 */
public class CardViewNative extends android.support.v7.widget.CardView {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CardViewNative inflate(ViewGroup parent) {
        return (CardViewNative) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardslib_row, parent, false);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(final Card card) {
        this.card = card;
        card.setCardView(this);
        View header = findViewById(R.id.cardslib_header);
        View thumb = findViewById(R.id.cardslib_thumbnail);
        FrameLayout inner = (FrameLayout) findViewById(R.id.cardslib_inner);

        final CardHeader h = card.getCardHeader();
        header.setVisibility(h == null ? GONE : VISIBLE);
        if (h != null) {
            FrameLayout headerInner = (FrameLayout) findViewById(R.id.cardslib_header_inner);
            h.setupInnerViewElements(headerInner, fill(headerInner, h.getInnerLayout()));
            View overflow = findViewById(R.id.cardslib_overflow);
            overflow.setVisibility(h.isButtonOverflowVisible() ? VISIBLE : GONE);
            overflow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, h);
                }
            });
        }
        CardThumbnail t = card.getCardThumbnail();
        thumb.setVisibility(t == null ? GONE : VISIBLE);
        if (t != null) t.setupInnerViewElements(this, thumb);
        card.setupInnerViewElements(inner, fill(inner, card.getInnerLayout()));

        listen(this, card.getOnClickListener());
        listen(thumb, null);
        for (Map.Entry<Integer, Card.OnCardClickListener> e : card.getPartialOnClickListeners().entrySet()) {
            listen(e.getKey() == Card.CLICK_LISTENER_THUMBNAIL_VIEW ? thumb : this, e.getValue());
        }
    }

    private View fill(FrameLayout frame, int layout) {
        frame.removeAllViews();
        if (layout == 0) return null;
        View view = LayoutInflater.from(getContext()).inflate(layout, frame, false);
        frame.addView(view);
        return view;
    }

    private void listen(View view, final Card.OnCardClickListener listener) {
        view.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(card, v);
            }
        });
        view.setClickable(listener != null);
    }

    private void showPopup(View anchor, final CardHeader h) {
        if (h.getPopupMenu() == 0) return;
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.inflate(h.getPopupMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (h.getPopupMenuListener() != null) h.getPopupMenuListener().onMenuItemClick(card, item);
                return true;
            }
        });
        menu.show();
    }
}
