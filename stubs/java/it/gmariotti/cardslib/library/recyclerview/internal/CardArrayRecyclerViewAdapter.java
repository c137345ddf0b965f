// Stand-in for cardslib-recyclerview's CardArrayRecyclerViewAdapter: a RecyclerView adapter over cards.
package it.gmariotti.cardslib.library.recyclerview.internal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class CardArrayRecyclerViewAdapter extends RecyclerView.Adapter<CardArrayRecyclerViewAdapter.CardViewHolder> {
    private final List<Card> cards;

    public CardArrayRecyclerViewAdapter(Context context, List<Card> cards) {
        this.cards = cards;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(CardViewNative.inflate(parent));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        ((CardViewNative) holder.itemView).setCard(cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(CardViewNative view) {
            super(view);
        }
    }
}
