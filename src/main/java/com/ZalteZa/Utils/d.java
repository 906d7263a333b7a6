package com.ZalteZa.Utils;

import com.telvevex.object.Category;
import com.telvevex.object.ProductSpec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Selection in the spec grids and the lookup of the product a selection stands for. A product's
 * specs text holds the keys of its values, comma separated (e.g. "11,21").
 */
public class d {

	/** Index of the selected value of a grid, or -1. */
	public static int b(List<b> items) {
		// A null grid counts as having no selection.
		if (items == null) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			// Only the first "0" is returned if several are set.
			if ("0".equals(items.get(i).b())) {
				return i;
			}
		}
		return -1;
	}

	/** Clears the grid's selection; the list itself is changed and returned. */
	public static List<b> a(List<b> items) {
		for (b item : items) {
			if ("0".equals(item.b())) {
				// Only the selected value changes; values in state "2" stay as they are.
				item.c("1");
			}
		}
		return items;
	}

	/** Gives the value at position the state, the other selected value becomes selectable. */
	public static List<b> a(List<b> items, String state, int position) {
		// Clearing first leaves at most one selected value per grid.
		a(items);
		items.get(position).c(state);
		return items;
	}

	public static int a(List<ProductSpec> specs, int first, int second, Category one, Category two) {
		// Index of the product whose keys are exactly the chosen labels, or -1 when there is none.
		return find(specs, one.getChildren().get(first).getLabel(), two.getChildren().get(second).getLabel());
	}

	public static int a(List<ProductSpec> specs, int first, int second, int third, Category one, Category two, Category three) {
		return find(specs, one.getChildren().get(first).getLabel(), two.getChildren().get(second).getLabel(),
				three.getChildren().get(third).getLabel());
	}

	/** The index in value order (the last spec varies fastest). */
	public static int a(int first, int second, Category two) {
		// Worked: with 3 second values, first 1 and second 2 give 1*3+2 = 5.
		return first * two.getChildren().size() + second;
	}

	public static int a(int first, int second, int third, Category two, Category three) {
		// Worked: with 3 second and 2 third values, (1,2,1) gives (1*3+2)*2+1 = 11.
		return (first * two.getChildren().size() + second) * three.getChildren().size() + third;
	}

	private static int find(List<ProductSpec> specs, String... keys) {
		HashSet<String> wanted = new HashSet<String>(Arrays.asList(keys));
		for (int i = 0; i < specs.size(); i++) {
			String text = specs.get(i).getSpecs();
			// Compared as sets, so order and repeats don't matter: "21,11" matches keys 11 and 21.
			// Pieces are not trimmed, so "11, 21" does not match.
			if (text != null && new HashSet<String>(Arrays.asList(text.split(","))).equals(wanted)) {
				return i;
			}
		}
		return -1;
	}
}
