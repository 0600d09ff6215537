/*
 * Holds one menu state for the whole process, which callers fill through the setters and read
 * through the getters. The getters return the stored list and map themselves, so a change a caller
 * makes to them is seen by every other user.
 */
package com.galmevio.shifu.Singleton;

import com.galmevio.shifu.data.entities.Category;
import com.galmevio.shifu.domain.model.shifu.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loaded menu: its categories and, by category id, the products that may be shown.
 */
public class ProductListSingleton {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ProductListSingleton INSTANCE = new ProductListSingleton();

    private List<Category> categories = new ArrayList<>();
    private Map<String, List<Product>> productList = new HashMap<>();

    public static ProductListSingleton getInstance() {
        return INSTANCE;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Keeps the given list as it is, null included, unlike setProductList.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public Map<String, List<Product>> getProductList() {
        return productList;
    }

    /** null clears the list. */
    public void setProductList(Map<String, List<Product>> productList) {
        this.productList = productList == null ? new HashMap<>() : productList;
    }
}
