/*
 * Lists the periods bills can be filtered by and turns each one into a pair of epoch-millisecond
 * bounds, inclusive at both ends, by calling DateUtils. The int value is what gets stored and read
 * back through fromValue. getRange serves periods ahead of today and getRangeHistory serves
 * periods behind it.
 */
package com.alvania.chartbills.enums;

import androidx.core.util.Pair;

import com.alvania.chartbills.statics.DateUtils;

public enum Filter {

    THIS_MONTH(0), NEXT_MONTH(1), LATER(2),LAST3TO2(3),LAST4TO3(4),LAST5TO4(5),LAST6TO5(6);

    public int value;

    Filter(int value) {
        this.value = value;
    }

    /**
     * Only 0 to 2 map back to a constant; 3 to 6 and any other number give null.
     */
    public static Filter fromValue(int value) {
        switch (value) {
            case 0:
                return THIS_MONTH;
            case 1:
                return NEXT_MONTH;
            case 2:
                return LATER;
            default:
                return null;
        }
    }

    /**
     * The four LAST constants give null here. THIS_MONTH starts at 0, so it also takes in every
     * earlier date.
     */
    public Pair<Long, Long> getRange() {
        switch (this) {
            case LATER:
                return DateUtils.later();
            case NEXT_MONTH:
                return DateUtils.nextMonth();
            case THIS_MONTH:
                return DateUtils.thisMonth();
            default:
                return null;
        }
    }
    /**
     * The same constants read backwards: NEXT_MONTH means the previous month, and LATER means
     * everything from two months back onward. From 15 May, LAST3TO2 gives March and LAST6TO5 gives
     * December.
     */
    public Pair<Long, Long> getRangeHistory() {
        switch (this) {
            case LATER:
                return DateUtils.ago();
            case NEXT_MONTH:
                return DateUtils.lastMonth();
            case THIS_MONTH:
                return DateUtils.thisMonth();
            case LAST3TO2:
                return DateUtils.last2To1Month();
            case LAST4TO3:
                return DateUtils.last3To2Month();
            case LAST5TO4:
                return DateUtils.last4To3Month();
            case LAST6TO5:
                return DateUtils.last5To4Month();
            default:
                return null;
        }
    }

}
