/*
 * A movie category from the panel's get_vod_categories answer (category_id, category_name, parent_id and the
 * optional count and logo), or one of the fixed entries (ALL, FAVOURITES, ...) that the screens
 * put first with negative ids.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class MovieCategoryGetterSetter {

    private int category_id;
    private String category_name;
    private int parent_id;
    private int count;
    private String logo;

    public MovieCategoryGetterSetter(int category_id, String category_name, int parent_id, int count, String logo) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
        this.count = count;
        this.logo = logo;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCount() {
        return count;
    }

    public String getLogo() {
        return logo;
    }
}
