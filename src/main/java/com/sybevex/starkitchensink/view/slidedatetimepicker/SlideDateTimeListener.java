package com.sybevex.starkitchensink.view.slidedatetimepicker;

import java.util.Date;

/**
 * **************************************************************************
 * SlideDateTimeListener class
 * <p/>
 * SlideDateTimeListener is a callback for <code>SlideDateTimePicker</code>.
 */
public abstract class SlideDateTimeListener {
    /**
     * onDateTimeSet
     * <p/>
     * Get called with the selected date when the picker is finished
     *
     * @param date The selected Date
     */
    public abstract boolean onDateTimeSet(Date date);

    /**
     * onDateTimeCancel
     * <p/>
     * Get called when the user canceled the picker
     */
    public void onDateTimeCancel() {
    }
}
