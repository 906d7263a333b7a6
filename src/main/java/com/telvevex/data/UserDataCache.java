package com.telvevex.data;

import com.telvevex.object.Goods;

import java.util.ArrayList;

/**
 * What the goods screens hand each other in memory: the goods last shown on a detail screen and
 * the regions, specs and cart lines a picker chose.
 */
public class UserDataCache {

	/**
	 * One per process; nothing here ever clears its lists.
	 */
	private static UserDataCache instance;

	public Goods goods;
	public ArrayList<Area> regionList = new ArrayList<Area>();
	public ArrayList<Spec> selectedSpecs = new ArrayList<Spec>();
	public ArrayList<CartLine> cartList = new ArrayList<CartLine>();

	public static class Area {
		public int regionId;
	}

	public static class Spec {
		public String id;
	}

	public static class CartLine {
		public int id;
	}

	/**
	 * Synchronized so two threads cannot create separate instances; the fields themselves are not
	 * guarded.
	 */
	public static synchronized UserDataCache getInstance() {
		if (instance == null) {
			instance = new UserDataCache();
		}
		return instance;
	}
}
