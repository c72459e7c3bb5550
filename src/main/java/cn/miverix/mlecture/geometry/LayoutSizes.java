/*
 * Holds fixed integer sizes and limits for paging, grid and angle, read as static constants;
 * nothing here computes or checks them.
 */
package cn.miverix.mlecture.geometry;

public class LayoutSizes {
    public static final int MIN_PAGES = 5;
    
    public static final int PAGE_SIZE = 10;
    
    public static final int MAX_PAGES = 15;
    
    public static final int GRID_COLUMNS = 6;

    public static final int MAX_ANGLE = 36;
    
    public static final int MIN_COUNT = 10;
    
}
