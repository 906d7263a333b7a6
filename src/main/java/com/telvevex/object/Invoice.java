/*
 * Reads id and invoice_title; missing keys give 0 and an empty string.
 */
package com.telvevex.object;

import org.json.JSONObject;

public class Invoice {
	public int id;
	public String invoiceTitle;
	
	public void parseInvoice(JSONObject json){
		if(json != null){
			id = json.optInt("id");
			invoiceTitle = json.optString("invoice_title");
		}
	}
}
