package com.ai.vshare.function.clean.category;

/**
 * Card types of the clean screen and their link to the scanner's junk types.
 */
public final class JunkCategoryType {
    /**
     * Every card type: 0 storage info, 1 to 3 generic junk cards, 4 to 7 icon cards.
     */
    public static final int[] TYPES = {0, 1, 2, 3, 4, 5, 6, 7};

    private JunkCategoryType() {
    }

    /**
     * The card type that shows a junk type, or -1 when none does. The inverse of
     * CleanCardItem.priority.
     */
    public static int toCategoryIndex(int junkType) {
        switch (junkType) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            default:
                return -1;
        }
    }
}
