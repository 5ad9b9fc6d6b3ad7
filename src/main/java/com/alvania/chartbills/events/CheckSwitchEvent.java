/*
 * An empty class with no fields, so only its type can convey anything.
 */
package com.alvania.chartbills.events;

public class CheckSwitchEvent {
}
