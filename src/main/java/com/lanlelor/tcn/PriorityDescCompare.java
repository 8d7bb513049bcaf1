package com.lanlelor.tcn;

import java.util.Comparator;

// Orders apps by descending priority, ties broken by descending random value
final class PriorityDescCompare implements Comparator<App> {
	@Override
	public int compare(App x, App y) {
		// Priority first
		if (x.priority < y.priority) {
			return 1;
		}
		if (x.priority > y.priority) {
			return -1;
		}
		// Random next
		if (x.rnd < y.rnd) {
			return 1;
		}
		if (x.rnd > y.rnd) {
			return -1;
		}
		// Zero only when priority and rnd both match, and stable sorts then keep input order.
		return 0;
	}
}
