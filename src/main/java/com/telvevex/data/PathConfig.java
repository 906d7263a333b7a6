package com.telvevex.data;

/**
 * Fixed names the data classes and screens share: the category-list action and the folder of
 * temporary pictures.
 */
public class PathConfig {

    /**
     * The action name of the category list request.
     */
    public static final String CATEGORY_LIST = "get_category_list";

    /**
     * A folder name only, not a full path.
     */
    public static final String tempDir = "temp";
}
