// Stand-in for the app's billing module (com.lanbenix.billing): one row of the paywall's feature table.
package com.lanbenix.billing.ui;

/** A row with no title (0) is the table's header. includedInFree: the free version has it too. */
public class FeatureItem {

    private final int iconRes;
    private final int titleRes;
    private final boolean includedInFree;

    public FeatureItem(int iconRes, int titleRes, boolean includedInFree) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.includedInFree = includedInFree;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isIncludedInFree() {
        return includedInFree;
    }
}
