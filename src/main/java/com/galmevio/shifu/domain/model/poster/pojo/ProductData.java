/*
 * Gson fills these public fields from Poster's JSON by their @SerializedName keys. Most values
 * stay the strings that were sent; only the group-modification counts and flags and the
 * dish-modification price are read as numbers. Each Response_ is one product, carrying its
 * per-spot prices, its own modifications, its group modifications with their dish modifications,
 * and its ingredient names. ProductGroupModifier turns a GroupModification into the app's model.
 * Categories is parsed as its own top-level object, and each of its categories carries per-spot
 * visibility.
 */
package com.galmevio.shifu.domain.model.poster.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Poster menu.getProducts response, with the menu.getCategories response in Categories. */
public class ProductData {
    /**
     * The product list; Gson leaves it null when the key is absent.
     */
    @SerializedName("response")
    public List<Response_> response;

    /**
     * Uses its own "response" key, so a category reply is parsed into this class directly rather
     * than through ProductData.
     */
    public static class Categories {
        @SerializedName("response")
        public List<CategoryPoster> categories;
    }

    public static class CategoryPoster {
        @SerializedName("category_id")
        public String categoryId;
        @SerializedName("category_name")
        public String categoryName;
        @SerializedName("parent_category")
        public String parentCategory;
        @SerializedName("category_hidden")
        public String categoryHidden;
        /**
         * Per-spot visibility of the category; each visible value is the string sent, not a
         * boolean.
         */
        @SerializedName("visible")
        public List<Visible> visible;
    }

    public static class Visible {
        @SerializedName("spot_id")
        public String spotId;
        @SerializedName("visible")
        public String visible;
    }

    /**
     * One product; hidden, sort_order and weight_flag keep their raw string form, so callers
     * convert them as needed.
     */
    public static class Response_ {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("product_name")
        public String productName;
        @SerializedName("menu_category_id")
        public String menuCategoryId;
        @SerializedName("category_name")
        public String categoryName;
        @SerializedName("hidden")
        public String hidden;
        @SerializedName("photo_origin")
        public String photoOrigin;
        @SerializedName("sort_order")
        public String sortOrder;
        @SerializedName("barcode")
        public String barcode;
        @SerializedName("weight_flag")
        public String weightFlag;
        @SerializedName("ingredient_id")
        public String ingredientId;
        @SerializedName("product_production_description")
        public String productProductionDescription;
        @SerializedName("spots")
        public List<Spot> spots;
        @SerializedName("modifications")
        public List<Modification> modifications;
        @SerializedName("group_modifications")
        public List<GroupModification> groupModifications;
        @SerializedName("ingredients")
        public List<Ingredient> ingredients;
    }

    /**
     * Shared by products and their modifications: one price and visibility entry per spot, both
     * kept as strings.
     */
    public static class Spot {
        @SerializedName("spot_id")
        public String spotId;
        @SerializedName("price")
        public String price;
        @SerializedName("visible")
        public String visible;
    }

    /**
     * A product's own modification, priced per spot like the product itself and kept apart from
     * the group modifications.
     */
    public static class Modification {
        @SerializedName("modificator_id")
        public String modificatorId;
        @SerializedName("modificator_name")
        public String modificatorName;
        @SerializedName("spots")
        public List<Spot> spots;
    }

    /**
     * numMin and numMax become ProductGroupModifier's minAmount and maxAmount, and type decides
     * isSingle; these int fields stay 0 when their keys are absent.
     */
    public static class GroupModification {
        @SerializedName("dish_modification_group_id")
        public String dishModificationGroupId;
        @SerializedName("name")
        public String name;
        @SerializedName("num_min")
        public int numMin;
        @SerializedName("num_max")
        public int numMax;
        @SerializedName("type")
        public int type;
        @SerializedName("is_deleted")
        public int isDeleted;
        @SerializedName("modifications")
        public List<DishModification> modifications;
    }

    public static class DishModification {
        @SerializedName("dish_modification_id")
        public String dishModificationId;
        @SerializedName("name")
        public String name;
        /**
         * The only price here read as a number; it becomes ProductModifier.price and adds to
         * Product.price once that modifier's amount is above 0.
         */
        @SerializedName("price")
        public double price;
    }

    public static class Ingredient {
        @SerializedName("ingredient_name")
        public String ingredientName;
    }
}
