package com.telvevex.data;

/**
 * The search request's keyword field, which is also its action name.
 */
public class SearchKeys {

	/**
	 * Not final: reassigning it changes both the field and the action name.
	 */
	public static String SEARCH_KEY = "search";
}
