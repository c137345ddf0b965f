/*
 * Builds a cardslib Card that shows a media entry's main and secondary titles plus a thumbnail
 * loaded from resourceURL. Callers fill the public fields first, then call init, which adds a
 * header and a thumbnail; the setupInnerViewElements callbacks read those fields when the card's
 * views are bound. The thumbnail's library type comes from looking up pageTitle in
 * SyvetorApplication.libraryMap.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.ImageLoader;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

public class ContentCardView extends Card {

    public TextView mTitle;
    public RatingBar mRatingBar;
    public TextView mMainTitle;
    public TextView mSecondaryTitle;
    /**
     * Title strings default to empty so toString can call equals on them without a null check.
     */
    public String headerTitle = "";
    public int browseType;
    public String pageTitle;
    public String mainTitle = "";
    public String secondaryTitle = "";
    public int count;
    public int resourceIdThumbnail = -1;
    public float rating;
    public String resourceURL;
    public MediaItem mediaItem;

    public ContentCardView(Context context) {
        // Uses the carddemo_gplay_inner_content layout for the card body.
        this(context, R.layout.carddemo_gplay_inner_content);
    }

    public ContentCardView(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public void init() {

        // The header copies mainTitle and secondaryTitle now, so they must be set before init;
        // later changes to the fields do not reach the header.
        CustomHeaderInnerCard header = new CustomHeaderInnerCard(getContext(), mainTitle, secondaryTitle);
        header.setButtonOverflowVisible(true);
        addCardHeader(header);

        CardGridThumb cardThumb = new CardGridThumb(getContext());
        // External usage means the image is set by CardGridThumb.setupInnerViewElements below.
        cardThumb.setExternalUsage(true);
        addCardThumbnail(cardThumb);

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView title = (TextView) view.findViewById(R.id.carddemo_gplay_main_inner_title);
        TextView secTitle = (TextView) view.findViewById(R.id.carddemo_gplay_main_inner_subtitle);

        // Unlike the header, these views read the fields at bind time, so they show the current
        // values.
        title.setText(mainTitle);
        secTitle.setText(secondaryTitle);

    }

    class CardGridThumb extends CardThumbnail {

        public CardGridThumb(Context context) {
            super(context);
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View viewImage) {
            if (viewImage != null) {
                try {
                    // The map key is pageTitle in lower case; a null pageTitle or a missing entry
                    // throws here, is caught below, and leaves the image unloaded.
                    String libraryType = SyvetorApplication.libraryMap.get(pageTitle.toLowerCase()).type.toLowerCase();
                    // The image view shows a colorPrimary fill as its placeholder until the
                    // thumbnail loads.
                    ImageLoader.loadThumbnail(this.getContext(),
                            resourceURL,
                            (ImageView) viewImage,
                            new ColorDrawable(getContext().getResources().getColor(R.color.colorPrimary)),
                            libraryType
                    );
                } catch (Exception e) {
                }
            }
        }


    }

    private class CustomHeaderInnerCard extends CardHeader {

        public String mainHeaderTitle = "";
        public String subHeaderTitle = "";

        public CustomHeaderInnerCard(Context context, String mainHeaderTitle, String subHeaderTitle) {
            super(context, R.layout.carddemo_inner_header);
            this.mainHeaderTitle = mainHeaderTitle;
            this.subHeaderTitle = subHeaderTitle;
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            //Retrieve elements
            if (view != null) {
                TextView maintitle = (TextView) view.findViewById(R.id.main_header_title);
                maintitle.setText(mainHeaderTitle);

                TextView subtitle = (TextView) view.findViewById(R.id.sub_header_title);
                subtitle.setText(subHeaderTitle);
            }
        }
    }

    @Override
    public String toString() {
        // Empty parts are skipped and each kept part gets a leading space, so "Movies" and "12
        // items" give " Movies 12 items", and two empty titles give "".
        String compositeTitle = "";
        if (!mainTitle.equals("")) {
            compositeTitle += (" " + mainTitle);
        }
        if (!secondaryTitle.equals("")) {
            compositeTitle += (" " + secondaryTitle);
        }
        return compositeTitle;
    }
}
