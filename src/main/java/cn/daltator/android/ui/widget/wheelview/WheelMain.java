package cn.daltator.android.ui.widget.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import cn.daltator.android.R;
import cn.daltator.android.utils.brithUtil.Lunar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Drives the year/month/day wheels of the selectbirthday view and its solar/lunar switch. In
 * lunar mode the same wheel positions are shown as lunar month and day names (12 months of 30
 * days); the picked numbers are returned as they are, without conversion.
 */
public class WheelMain {

    /** 1: lunar, 0: solar. Static, so the last mode chosen is kept for the next picker. */
    public static int type;
    /** Screen height in px; it sets the wheels' text size. */
    public int screenheight;

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    public WheelMain(View view) {
        wvYear = (WheelView) view.findViewById(R.id.wv_datetime_year);
        wvMonth = (WheelView) view.findViewById(R.id.wv_datetime_month);
        wvDay = (WheelView) view.findViewById(R.id.wv_datetime_day);
        String[] years = new String[END_YEAR - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (START_YEAR + i) + "年";
        }
        wvYear.setAdapter(new TextAdapter(years));
        wvMonth.setCyclic(true);
        wvDay.setCyclic(true);
        updateItems();

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_datetime_type);
        group.check(type == 1 ? R.id.rb_datetime_lunar : R.id.rb_datetime_solar);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                type = checkedId == R.id.rb_datetime_lunar ? 1 : 0;
                updateItems();
            }
        });
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void setTime(Context context, int year, int month, int day) {
        int textSize = screenheight > 0 ? screenheight / 40
                : (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        wvYear.setTextSize(textSize);
        wvMonth.setTextSize(textSize);
        wvDay.setTextSize(textSize);
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(month);
        wvDay.setCurrentItem(day - 1);
    }

    public int getYear() {
        return START_YEAR + wvYear.getCurrentItem();
    }

    /** @return the month, 1-based */
    public int getMonth() {
        return wvMonth.getCurrentItem() + 1;
    }

    public int getDay() {
        return wvDay.getCurrentItem() + 1;
    }

    /** @return e.g. "1990年03月07日" */
    public String getSolarTime() {
        return String.format("%d年%02d月%02d日", getYear(), getMonth(), getDay());
    }

    /** @return e.g. "1990年 三月 初七" */
    public String getLunarTime() {
        return getYear() + "年 " + Lunar.getChinaMonthString(getMonth()) + " "
                + Lunar.getChinaDayString(getDay());
    }

    private void updateItems() {
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = type == 1 ? Lunar.getChinaMonthString(i + 1) : (i + 1) + "月";
        }
        wvMonth.setAdapter(new TextAdapter(months));
        updateDays();
    }

    /** Lunar months get 30 days, solar ones the length of the picked month. */
    private void updateDays() {
        int count = 30;
        if (type != 1) {
            count = new GregorianCalendar(getYear(), getMonth() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        String[] days = new String[count];
        for (int i = 0; i < count; i++) {
            days[i] = type == 1 ? Lunar.getChinaDayString(i + 1) : (i + 1) + "日";
        }
        wvDay.setAdapter(new TextAdapter(days));
    }

    /** Wheel items from a fixed text array. */
    private static class TextAdapter implements WheelAdapter {
        private String[] items;

        TextAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public String getItem(int index) {
            return index >= 0 && index < items.length ? items[index] : null;
        }

        @Override
        public int getMaximumLength() {
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }
}
