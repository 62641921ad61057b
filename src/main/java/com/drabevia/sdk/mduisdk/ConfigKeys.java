package com.drabevia.sdk.mduisdk;

/** Keys of the server's config in the SDK's preferences; the server sends its config under these names. */
public class ConfigKeys {
    /** The theme colour, "#rrggbb". */
    public static final String THEME_COLOR = "metec_theme_color";
    /** 1 shows the tag label of the market tab. */
    public static final String TAG_SHOW = "metec_tag_show";
    /** 1 shows the market tab. */
    public static final String ASO_SHOW = "metec_aso_show";
    /** Where market tasks join the common list: 0 not at all, 1 on top, 2 at the end. */
    public static final String ASO_DISPLAY_TYPE = "metec_aso_display_type";
}
