/*
 * Holds the delivery-time answer: an open-for-business flag, a list of day labels and, per day, a
 * list of time slots. The nested list is indexed in step with day_range, and the slot type
 * implements the picker library's IPickerViewData, so both lists can feed a two-level picker
 * directly.
 */
package com.solsano.mlyx.domain;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

/**
 * 送达时间段（config/interval）：day_range 为日期，time_range 为每个日期下的时间段
 */
public class TimePickViewBean {

    /**
     * errorno is a string here, whereas OftenBuyBean uses an int, so checks must compare text.
     */
    private String errorno;
    private String message;
    private boolean business; //当前是否在营业
    private ArrayList<String> day_range;
    /**
     * Code pairing this with day_range by index relies on both lists having the same length;
     * nothing here checks it.
     */
    private ArrayList<ArrayList<TimeRangeBean>> time_range;

    public String getErrorno() {
        return errorno;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBusiness() {
        return business;
    }

    public ArrayList<String> getDay_range() {
        return day_range;
    }

    public ArrayList<ArrayList<TimeRangeBean>> getTime_range() {
        return time_range;
    }

    /**
     * getPickerViewText makes the picker show the server's text field as-is; the start and end
     * times are kept for submitting the chosen slot.
     */
    public static class TimeRangeBean implements IPickerViewData {
        private long start_time; //秒
        private long end_time;
        private String text; //时间段文字，如 10:00-11:00

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        @Override
        public String getPickerViewText() {
            return text;
        }
    }
}
