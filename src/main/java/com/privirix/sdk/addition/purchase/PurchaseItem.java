package com.privirix.sdk.addition.purchase;

/**
 * An item on sale: its store SKU, the game's item type and the amount it gives.
 */
public class PurchaseItem {
	public String sku;
	public int type;
	public int amount;
}
