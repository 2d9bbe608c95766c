// Stand-in for the collage views library (com.thuytrinh.android.collageviews): what CollageView reports about touches.
package com.thuytrinh.android.collageviews;

public interface CollageCallback {

    /** A finger went down on this card; it is now the one being moved. */
    void onCardSelected(CardView card);

    /** This card was tapped (down and up without moving). */
    void onCardClicked(CardView card);

    /** A tap landed on no card. */
    void onEmptySpaceTapped();
}
