/*
 * Holds the thresholds for a rating prompt: days until the first prompt, days before reminding,
 * uses, and significant events. The only constructor overwrites every default, and its argument
 * order differs from the field order.
 */
package com.renvelio.engine;

public class AppiraterConfigParams {

	public double daysUntilPromt = 30;
	public double daysBeforeReminding = 30;
	public int usesUntilPromt = 20;
	public int significantEventsUntilPromt = -1;
	
	public AppiraterConfigParams(double daysBeforeReminding, double daysUntilPromt, int significantEventsUntilPromt, int usesUntilPromt) {
		this.daysBeforeReminding = daysBeforeReminding;
		this.daysUntilPromt = daysUntilPromt;
		this.significantEventsUntilPromt = significantEventsUntilPromt;
		this.usesUntilPromt = usesUntilPromt;
	}
}
