/*
 * Holds the styleable tables that custom views use to read their XML attributes: each int[] lists
 * attribute resource ids in ascending numeric order, and each int constant named after an array
 * gives the position of one attribute inside it. A view passes an array to the platform's
 * styled-attribute lookup and then reads values from the returned typed array by those positions.
 * An array and its index constants must change together, because an index only means something
 * against the array it is named after.
 */
package com.ai.vshare;

/**
 * Final and holding only a nested class, so it serves as a namespace for the attribute tables
 * below.
 */
public final class ResourceIds {
    /**
     * The int constants here are compile-time constants, so javac copies their values into calling
     * code; after changing one, every class that reads it must be recompiled or it keeps reading
     * the old position.
     */
    public static final class Styleable {
        /**
         * Single-entry table, so its only valid position is 0; an index constant at or beyond an
         * array's length would point past the table.
         */
        public static final int[] ArrowTextView = { 2130903105 };
        public static final int ArrowTextView_model = 0;

        /**
         * Marked deprecated, so code that names this array gets compiler deprecation warnings; its
         * five ids map to positions 0 to 4 below.
         */
        @Deprecated
        public static final int[] CircleImageView = { 2130903043, 2130903044, 2130903045, 2130903046, 2130903047 };
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_circle_background_color = 3;
        @Deprecated
        public static final int CircleImageView_civ_fill_color = 4;
        /**
         * The first id here is the same one ColorFilterTextView and ColorFilterView put first, so
         * filterColor is index 0 in all three tables even though each array is a separate field.
         */
        public static final int[] ColorFilterImageView = { 2130903071, 2130903155 };
        public static final int ColorFilterImageView_filterColor = 0;
        public static final int ColorFilterImageView_showFade = 1;
        public static final int[] ColorFilterTextView = { 2130903071 };
        public static final int ColorFilterTextView_filterColor = 0;
        public static final int[] ColorFilterView = { 2130903071, 2130903072 };
        public static final int ColorFilterView_filterColor = 0;
        /**
         * filterMode sits at 1 because its id is the larger of the two in ColorFilterView.
         */
        public static final int ColorFilterView_filterMode = 1;
        /**
         * Container-level table of two ids; its positions are the CoordinatorLayout_keylines and
         * CoordinatorLayout_statusBarBackground constants further down, not the
         * CoordinatorLayout_Layout ones.
         */
        public static final int[] CoordinatorLayout = { 2130903086, 2130903175 };
        /**
         * Child layout-parameter table; the single lower-numbered id sorts first, which is why the
         * android_ prefixed gravity entry is 0 and the six other entries follow at 1 to 6.
         */
        public static final int[] CoordinatorLayout_Layout = { 16842931, 2130903088,
                2130903089, 2130903090, 2130903091, 2130903092, 2130903093 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * These two index into CoordinatorLayout, whose length is 2, so 0 and 1 are its only
         * positions.
         */
        public static final int CoordinatorLayout_keylines = 0;

        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Seventeen ids, so valid positions run from 0 to 16, matching the constants that follow.
         */
        public static final int[] DonutProgress = { 2130903040, 2130903050, 2130903051,
                2130903052, 2130903053, 2130903054, 2130903055, 2130903056, 2130903057,
                2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063,
                2130903064, 2130903065 };
        /**
         * Index 0 reads the first id, 2130903040, while the next constant reads a different id at
         * index 1; the two similar names refer to separate attributes.
         */
        public static final int DonutProgress_DonutProgress_donut_background_color = 0;
        public static final int DonutProgress_donut_background_color = 1;
        public static final int DonutProgress_donut_circle_starting_degree = 2;
        public static final int DonutProgress_donut_finished_color = 3;
        public static final int DonutProgress_donut_finished_stroke_width = 4;
        public static final int DonutProgress_donut_inner_bottom_text = 5;
        public static final int DonutProgress_donut_inner_bottom_text_color = 6;
        public static final int DonutProgress_donut_inner_bottom_text_size = 7;
        public static final int DonutProgress_donut_max = 8;
        public static final int DonutProgress_donut_prefix_text = 9;
        public static final int DonutProgress_donut_progress = 10;
        public static final int DonutProgress_donut_suffix_text = 11;
        public static final int DonutProgress_donut_text = 12;
        public static final int DonutProgress_donut_text_color = 13;
        public static final int DonutProgress_donut_text_size = 14;
        public static final int DonutProgress_donut_unfinished_color = 15;
        public static final int DonutProgress_donut_unfinished_stroke_width = 16;
        /**
         * Six ids for family-level attributes; their positions are the FontFamily_ constants
         * listed after the FontFamilyFont ones.
         */
        public static final int[] FontFamily = { 2130903074, 2130903075, 2130903076,
                2130903077, 2130903078, 2130903079 };
        /**
         * Per-font table mixing three lower platform ids with three app ids; numeric order decides
         * positions, so the three android_ entries take 0 to 2 and the unprefixed ones 3 to 5.
         */
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095,
                2130903073, 2130903080, 2130903081 };
        public static final int FontFamilyFont_android_font = 0;
        /**
         * fontStyle is 2 and fontWeight is 1, not in name order: positions follow the ids' numeric
         * order, so swapping these two values would read the wrong attribute.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Two consecutive ids, so shadow_x reads position 0 and shadow_y position 1.
         */
        public static final int[] HotspotButtonLayout = { 2130903153, 2130903154 };
        public static final int HotspotButtonLayout_shadow_x = 0;
        public static final int HotspotButtonLayout_shadow_y = 1;
        public static final int[] IconTextView = { 2130903082, 2130903083, 2130903084 };
        public static final int IconTextView_iconHeight = 0;
        public static final int IconTextView_iconWidth = 1;
        public static final int IconTextView_isGravityHorizontal = 2;
        /**
         * The four ids are not consecutive values, yet the positions are still 0 to 3; only order
         * within the array counts, not gaps between ids.
         */
        public static final int[] LoadingView = { 2130903049, 2130903085, 2130903107,
                2130903218 };
        public static final int LoadingView_doneColor = 0;
        public static final int LoadingView_itemCount = 1;
        public static final int LoadingView_radius = 2;
        public static final int LoadingView_undoneColor = 3;
        /**
         * Ten ids, read through positions 0 to 9 below.
         */
        public static final int[] LottieAnimationView = { 2130903095, 2130903096,
                2130903097, 2130903098, 2130903099, 2130903100, 2130903101, 2130903102,
                2130903103, 2130903104 };
        public static final int LottieAnimationView_lottie_autoPlay = 0;
        public static final int LottieAnimationView_lottie_cacheStrategy = 1;
        public static final int LottieAnimationView_lottie_colorFilter = 2;
        public static final int LottieAnimationView_lottie_enableMergePathsForKitKatAndAbove = 3;
        public static final int LottieAnimationView_lottie_fileName = 4;
        public static final int LottieAnimationView_lottie_imageAssetsFolder = 5;
        public static final int LottieAnimationView_lottie_loop = 6;
        public static final int LottieAnimationView_lottie_progress = 7;
        public static final int LottieAnimationView_lottie_rawRes = 8;
        public static final int LottieAnimationView_lottie_scale = 9;
        /**
         * Eleven entries: two lower platform ids first, then nine app ids, giving positions 0 to
         * 10 as listed below.
         */
        public static final int[] RecyclerView = { 16842948, 16842993, 2130903066,
                2130903067, 2130903068, 2130903069, 2130903070, 2130903087, 2130903108,
                2130903156, 2130903173 };
        /**
         * These indices appear before the array they index; declaration order does not matter
         * because they are constants and the array is its own field.
         */
        public static final int RecyclerViewPager_rvp_flingFactor = 0;
        public static final int RecyclerViewPager_rvp_inertia = 1;
        public static final int RecyclerViewPager_rvp_millisecondsPerInch = 2;
        public static final int RecyclerViewPager_rvp_singlePageFling = 3;
        public static final int RecyclerViewPager_rvp_triggerOffset = 4;
        /**
         * Five consecutive ids, matching positions 0 to 4 above.
         */
        public static final int[] RecyclerViewPager = { 2130903148, 2130903149,
                2130903150, 2130903151, 2130903152 };
        /**
         * android_orientation is 0 and android_descendantFocusability is 1 because the array lists
         * the smaller platform id first and that is the one read at 0.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        /**
         * Five ids with gaps between values, still read by positions 0 to 4 in order.
         */
        public static final int[] RingProgressView = { 2130903106, 2130903109, 2130903110,
                2130903124, 2130903174 };
        public static final int RingProgressView_progressColor = 0;
        public static final int RingProgressView_ringBgColor = 1;
        public static final int RingProgressView_ringThickness = 2;
        public static final int RingProgressView_roundedPaint = 3;
        public static final int RingProgressView_startAngel = 4;
        /**
         * One id, so roundRadius can only be 0.
         */
        public static final int[] RoundFrameLayout = { 2130903123 };
        public static final int RoundFrameLayout_roundRadius = 0;
        /**
         * Twenty-three consecutive ids, so each position equals its id minus the first id
         * 2130903125; rt_selectedStrokeWidth at 22 reads 2130903147.
         */
        public static final int[] RoundTextView = { 2130903125, 2130903126, 2130903127,
                2130903128, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133,
                2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139,
                2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145,
                2130903146, 2130903147 };
        public static final int RoundTextView_rt_disableEndColor = 0;
        public static final int RoundTextView_rt_disableStartColor = 1;
        public static final int RoundTextView_rt_disableStrokeColor = 2;
        public static final int RoundTextView_rt_disableStrokeWidth = 3;
        public static final int RoundTextView_rt_gradient = 4;
        public static final int RoundTextView_rt_normalEndColor = 5;
        public static final int RoundTextView_rt_normalStartColor = 6;
        public static final int RoundTextView_rt_normalStrokeColor = 7;
        public static final int RoundTextView_rt_normalStrokeWidth = 8;
        public static final int RoundTextView_rt_pressedEndColor = 9;
        public static final int RoundTextView_rt_pressedStartColor = 10;
        public static final int RoundTextView_rt_pressedStrokeColor = 11;
        public static final int RoundTextView_rt_pressedStrokeWidth = 12;
        public static final int RoundTextView_rt_radius = 13;
        public static final int RoundTextView_rt_round = 14;
        public static final int RoundTextView_rt_selectedEndColor = 15;
        public static final int RoundTextView_rt_selectedPressedEndColor = 16;
        public static final int RoundTextView_rt_selectedPressedStartColor = 17;
        public static final int RoundTextView_rt_selectedPressedStrokeColor = 18;
        public static final int RoundTextView_rt_selectedPressedStrokeWidth = 19;
        public static final int RoundTextView_rt_selectedStartColor = 20;
        public static final int RoundTextView_rt_selectedStrokeColor = 21;
        public static final int RoundTextView_rt_selectedStrokeWidth = 22;
        /**
         * A shared platform id at 0 followed by twelve app ids, for thirteen entries read through
         * positions 0 to 12.
         */
        public static final int[] RoundedImageView = { 16843037, 2130903111, 2130903112,
                2130903113, 2130903114, 2130903115, 2130903116, 2130903117, 2130903118,
                2130903119, 2130903120, 2130903121, 2130903122 };
        /**
         * The scale type id is also the first entry of StatusRoundedImageView, where it is index 0
         * as well.
         */
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 1;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 6;
        public static final int RoundedImageView_riv_corner_radius_top_right = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        /**
         * Two consecutive ids for circleColor at 0 and circleRadius at 1.
         */
        public static final int[] SelectView = { 2130903041, 2130903042 };
        public static final int SelectView_circleColor = 0;
        public static final int SelectView_circleRadius = 1;
        /**
         * Twenty-five consecutive ids from 2130903193 to 2130903217, so positions 0 to 24; for
         * example tl_textsize at 21 reads 2130903214.
         */
        public static final int[] SlidingTabLayout = { 2130903193, 2130903194,
                2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200,
                2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206,
                2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212,
                2130903213, 2130903214, 2130903215, 2130903216, 2130903217 };
        public static final int SlidingTabLayout_tl_divider_color = 0;
        public static final int SlidingTabLayout_tl_divider_padding = 1;
        public static final int SlidingTabLayout_tl_divider_width = 2;
        public static final int SlidingTabLayout_tl_indicator_color = 3;
        public static final int SlidingTabLayout_tl_indicator_corner_radius = 4;
        public static final int SlidingTabLayout_tl_indicator_gravity = 5;
        public static final int SlidingTabLayout_tl_indicator_height = 6;
        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 7;
        public static final int SlidingTabLayout_tl_indicator_margin_left = 8;
        public static final int SlidingTabLayout_tl_indicator_margin_right = 9;
        public static final int SlidingTabLayout_tl_indicator_margin_top = 10;
        public static final int SlidingTabLayout_tl_indicator_style = 11;
        public static final int SlidingTabLayout_tl_indicator_width = 12;
        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 13;
        public static final int SlidingTabLayout_tl_tab_padding = 14;
        public static final int SlidingTabLayout_tl_tab_space_equal = 15;
        public static final int SlidingTabLayout_tl_tab_width = 16;
        public static final int SlidingTabLayout_tl_textAllCaps = 17;
        public static final int SlidingTabLayout_tl_textBold = 18;
        public static final int SlidingTabLayout_tl_textSelectColor = 19;
        public static final int SlidingTabLayout_tl_textUnselectColor = 20;
        public static final int SlidingTabLayout_tl_textsize = 21;
        public static final int SlidingTabLayout_tl_underline_color = 22;
        public static final int SlidingTabLayout_tl_underline_gravity = 23;
        public static final int SlidingTabLayout_tl_underline_height = 24;
        /**
         * Sixteen consecutive ids starting at 2130903157; spb_stroke_width at 15 reads 2130903172.
         */
        public static final int[] SmoothProgressBar = { 2130903157, 2130903158,
                2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164,
                2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903170,
                2130903171, 2130903172 };

        /**
         * spbStyle is first because its id is the lowest in the array, not because of its name.
         */
        public static final int SmoothProgressBar_spbStyle = 0;
        public static final int SmoothProgressBar_spb_background = 1;
        public static final int SmoothProgressBar_spb_color = 2;
        public static final int SmoothProgressBar_spb_colors = 3;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 4;
        public static final int SmoothProgressBar_spb_gradients = 5;
        public static final int SmoothProgressBar_spb_interpolator = 6;
        public static final int SmoothProgressBar_spb_mirror_mode = 7;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 8;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 9;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 10;
        public static final int SmoothProgressBar_spb_reversed = 11;
        public static final int SmoothProgressBar_spb_sections_count = 12;
        public static final int SmoothProgressBar_spb_speed = 13;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 14;
        public static final int SmoothProgressBar_spb_stroke_width = 15;
        /**
         * Same layout as RoundedImageView: position 0 is the shared platform id and 1 to 12 are
         * this view's own ids, so each status_riv constant equals its riv counterpart in value but
         * reads a different attribute.
         */
        public static final int[] StatusRoundedImageView = { 16843037, 2130903176,
                2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182,
                2130903183, 2130903184, 2130903185, 2130903186, 2130903187 };
        public static final int StatusRoundedImageView_android_scaleType = 0;
        public static final int StatusRoundedImageView_status_riv_border_color = 1;
        public static final int StatusRoundedImageView_status_riv_border_width = 2;
        public static final int StatusRoundedImageView_status_riv_corner_radius = 3;
        public static final int StatusRoundedImageView_status_riv_corner_radius_bottom_left = 4;
        public static final int StatusRoundedImageView_status_riv_corner_radius_bottom_right = 5;
        public static final int StatusRoundedImageView_status_riv_corner_radius_top_left = 6;
        public static final int StatusRoundedImageView_status_riv_corner_radius_top_right = 7;
        public static final int StatusRoundedImageView_status_riv_mutate_background = 8;
        public static final int StatusRoundedImageView_status_riv_oval = 9;
        public static final int StatusRoundedImageView_status_riv_tile_mode = 10;
        public static final int StatusRoundedImageView_status_riv_tile_mode_x = 11;
        public static final int StatusRoundedImageView_status_riv_tile_mode_y = 12;
        /**
         * Five consecutive ids, positions 0 to 4; swof_shadowed at 4 reads 2130903192.
         */
        public static final int[] SwofShadowLayout = { 2130903188, 2130903189,
                2130903190, 2130903191, 2130903192 };
        public static final int SwofShadowLayout_swof_bg_color = 0;
        public static final int SwofShadowLayout_swof_corner_radius = 1;
        public static final int SwofShadowLayout_swof_distance = 2;
        public static final int SwofShadowLayout_swof_shadow_radius = 3;
        public static final int SwofShadowLayout_swof_shadowed = 4;
        /**
         * Single-entry table; loading_renderer reads its only id at position 0.
         */
        public static final int[] statusLoadingView = { 2130903094 };
        public static final int statusLoadingView_loading_renderer = 0;
    }
}
