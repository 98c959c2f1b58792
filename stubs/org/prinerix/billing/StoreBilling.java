/*
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase it is
 * asked for answers unpaid; only test code sets paid to true.
 */
package org.prinerix.billing;

public class StoreBilling {

	public static boolean paid = false;

	public static boolean purchase(String sku) {
		return paid;
	}
}
