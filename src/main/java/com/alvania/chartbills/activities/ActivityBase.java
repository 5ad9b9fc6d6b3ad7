/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.alvania.chartbills.activities;

public abstract class ActivityBase {
}
