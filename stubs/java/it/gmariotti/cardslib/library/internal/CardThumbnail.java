// Stand-in for cardslib's CardThumbnail: its setupInnerViewElements gets the row's thumbnail ImageView to fill.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardThumbnail extends BaseCard {
    public CardThumbnail(Context context) {
        super(context, 0);
    }

    /** The image is always left to setupInnerViewElements here, so this changes nothing. */
    public void setExternalUsage(boolean externalUsage) {
    }
}
