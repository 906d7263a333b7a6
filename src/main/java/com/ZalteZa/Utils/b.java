package com.ZalteZa.Utils;

/**
 * One value of a spec grid: its title (the value text), its label (the value key) and its state:
 * "0" selected, "1" selectable, "2" not selectable.
 */
public class b {

	private String title;
	private String label;
	private String state;

	/**
	 * The value text shown in the grid.
	 */
	public String a() {
		return title;
	}

	public void b(String title) {
		this.title = title;
	}

	public void a(String label) {
		this.label = label;
	}

	/**
	 * d compares this against "0" to find the selected value.
	 */
	public String b() {
		return state;
	}

	public void c(String state) {
		this.state = state;
	}
}
