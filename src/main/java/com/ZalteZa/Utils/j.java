package com.ZalteZa.Utils;

/**
 * One product of a goods with specs: its id, the value of each of up to three specs, its stock
 * and its price.
 */
public class j {

	private String id;
	private String first;
	private String second;
	private String third;
	/**
	 * The stock count, 0 until set. a(int) sets it and a(String) sets the price.
	 */
	private int number;
	/**
	 * The price is kept as the text it was given.
	 */
	private String price;

	public void c(String id) {
		this.id = id;
	}

	public void e(String first) {
		this.first = first;
	}

	public void d(String second) {
		this.second = second;
	}

	public void b(String third) {
		this.third = third;
	}

	public void a(int number) {
		this.number = number;
	}

	public void a(String price) {
		this.price = price;
	}

	/** The price. */
	public String a() {
		return price;
	}

	/** The stock. */
	public int b() {
		return number;
	}
}
