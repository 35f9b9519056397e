/*
 * Plain data holder for one file category shown in the category grid.
 */
package com.ai.vshare.category;

public final class CategoryItem {
    public int iconResId;
    public boolean hasNew;
    public String name;
    public int count;
    public int type;
}
