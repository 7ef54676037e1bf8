/*
 * Holds 14 named int constants and no behavior; the values all differ and fill every integer from
 * 2131034112 to 2131034125, while the listing is sorted by name rather than by value.
 */
package com.sydarex.bendthelight;

public final class StyleIds {
    public static final int AppBaseTheme = 2131034119;
    public static final int AppTheme = 2131034120;
    public static final int ButtonBar = 2131034122;
    public static final int ButtonBarButton = 2131034123;
    public static final int FullscreenActionBarStyle = 2131034124;
    public static final int FullscreenTheme = 2131034121;
    public static final int Theme_AppInvite_Preview = 2131034114;
    public static final int Theme_AppInvite_Preview_Base = 2131034113;
    /**
     * Theme_IAPTheme holds the lowest value, 2131034112.
     */
    public static final int Theme_IAPTheme = 2131034112;
    public static final int Theme_NoBackground = 2131034125;
    public static final int WalletFragmentDefaultButtonTextAppearance = 2131034117;
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131034116;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 2131034115;
    public static final int WalletFragmentDefaultStyle = 2131034118;
}
