/*
 * Plain bean for a category tree node with id, name, code and display label; children starts null
 * until setChildren stores the given list itself, not a copy.
 */
package com.telvevex.object;

import java.util.ArrayList;

public class Category {
    public String name;
    public String id;
	public String code;
    public String label;
    public ArrayList<Category> children;

    public ArrayList<Category> getChildren() {
        return children;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChildren(ArrayList<Category> children) {
        this.children = children;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
