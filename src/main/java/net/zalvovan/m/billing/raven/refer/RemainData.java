package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

/**
 * The owned purchases that are still to be finished.
 */
public class RemainData {
	private final List<Purchase> remainData;

	public RemainData(Context context, List<Purchase> purchases) {
		// Copies the list, so later changes to purchases don't show here. A null list throws.
		remainData = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getRemainData() {
		return remainData;
	}
}
