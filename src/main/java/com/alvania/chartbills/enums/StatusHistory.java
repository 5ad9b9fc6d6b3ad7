/*
 * Maps a resource id or a stored int to one of the history periods, which run from the current
 * month back through older single months.
 */
package com.alvania.chartbills.enums;

import com.alvania.chartbills.R;

public enum StatusHistory {

    THISMONTH(0), LASTMONTH(1), AGO(2),LAST3TO2(3),LAST4TO3(4),LAST5TO4(5),LAST6TO5(6);

    public int value;

    StatusHistory(int value) {
        this.value = value;
    }

    // type 1: value is a resource id; type 2: value is the ordinal value
    public static StatusHistory fromValue(int value , int type) {
        // Type 1 recognises only four dimension resource ids, so it can never yield LAST4TO3,
        // LAST5TO4 or LAST6TO5; an unknown id gives null.
        if (type == 1) {
            switch (value) {
                case R.dimen.design_tab_scrollable_min_width:
                    return LAST3TO2;
                case R.dimen.design_tab_text_size:
                    return AGO;
                case R.dimen.design_tab_text_size_2line:
                    return LASTMONTH;
                case R.dimen.design_textinput_caption_translate_y:
                    return THISMONTH;
                default:
                    return null;
            }
        }
        else if (type == 2) {
            // Type 2 reverses value and covers all seven constants.
            switch (value) {
                case 0:
                    return THISMONTH;
                case 1:
                    return LASTMONTH;
                case 2:
                    return AGO;
                case 3:
                    return LAST3TO2;
                case 4:
                    return LAST4TO3;
                case 5:
                    return LAST5TO4;
                case 6:
                    return LAST6TO5;
                default:
                    return null;
            }
        }
        // Any type other than 1 or 2 ends here with null.
        return null;
    }

}
