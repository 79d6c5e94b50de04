// Stand-in for the codbking PickTime library: called with the date confirmed in the picker.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
