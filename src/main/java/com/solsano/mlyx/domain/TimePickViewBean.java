package com.solsano.mlyx.domain;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 送达时间段（config/interval）：day_range 为日期，time_range 为每个日期下的时间段
 */
public class TimePickViewBean {

    private String errorno;
    private String message;
    private boolean business; //当前是否在营业
    private ArrayList<String> day_range;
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

    public static class TimeRangeBean implements IPickerViewData {
        private long start_time; //秒
        private long end_time;

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        @Override
        public String getPickerViewText() {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            return format.format(new Date(start_time * 1000)) + "-" + format.format(new Date(end_time * 1000));
        }
    }
}
