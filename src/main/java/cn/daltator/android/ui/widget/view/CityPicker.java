/*
 * Builds three NumberPicker wheels side by side and fills them from the AREAS table: provinces
 * once in the constructor, then cities and districts whenever a wheel above them changes. cityRows
 * is the shared link: the city wheel's value indexes it, updateDistricts reads the district list
 * from that row, and getCity_string reads all three names from it. Each fill resets the refilled
 * wheel to its first entry, so a new province always lands on its first city and that city's first
 * district.
 */
package cn.daltator.android.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker: three linked wheels over a small built-in table. Changing the
 * province refreshes the cities, changing the city refreshes the districts.
 */
public class CityPicker extends LinearLayout {

    /** Each row: province, city, then that city's districts. Rows of one province are adjacent. */
    private static final String[][] AREAS = {
            {"陕西省", "西安市", "新城区", "碑林区", "雁塔区"},
            {"陕西省", "宝鸡市", "渭滨区", "金台区"},
            {"广东省", "广州市", "天河区", "越秀区", "海珠区"},
            {"广东省", "深圳市", "福田区", "南山区", "罗湖区"},
            {"四川省", "成都市", "锦江区", "武侯区", "青羊区"},
            {"四川省", "绵阳市", "涪城区", "游仙区"},
            {"浙江省", "杭州市", "上城区", "西湖区", "滨江区"},
            {"浙江省", "宁波市", "海曙区", "江北区"},
    };

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;

    /**
     * Distinct provinces in the order they first appear in AREAS; a province's wheel index is its
     * index here.
     */
    private List<String> provinces = new ArrayList<String>();
    /** Rows of AREAS for the current province, in the order of the city wheel. */
    private List<String[]> cityRows = new ArrayList<String[]>();

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // contains keeps each province once although it appears in one row per city, e.g. 陕西省
        // twice.
        for (String[] row : AREAS) {
            if (!provinces.contains(row[0])) {
                provinces.add(row[0]);
            }
        }
        // Added in this order, the wheels read left to right as province, city, district, each
        // taking an equal share of the width (width 0, weight 1).
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        districtPicker = addPicker(context);
        fill(provincePicker, provinces.toArray(new String[0]));

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts();
            }
        });
        // Fills the city and district wheels for the first province before any user change;
        // without it neither would have place names.
        updateCities();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Replaces the picker's values and selects the first one. */
    private void fill(NumberPicker picker, String[] values) {
        // Clearing the labels before the range changes keeps the range from ever exceeding a stale
        // label array, e.g. going from 宝鸡市's two districts to 西安市's three.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        // With wrapping off, the last entry does not scroll round to the first.
        picker.setWrapSelectorWheel(false);
    }

    private void updateCities() {
        String province = provinces.get(provincePicker.getValue());
        cityRows.clear();
        List<String> cities = new ArrayList<String>();
        for (String[] row : AREAS) {
            if (row[0].equals(province)) {
                cityRows.add(row);
                cities.add(row[1]);
            }
        }
        fill(cityPicker, cities.toArray(new String[0]));
        // The setValue(0) inside fill does not fire the city listener, so the districts are
        // refreshed here to match the new first city.
        updateDistricts();
    }

    private void updateDistricts() {
        // The city wheel's value indexes cityRows directly, since updateCities built it in wheel
        // order.
        String[] row = cityRows.get(cityPicker.getValue());
        // Districts are the row after its first two cells, e.g. the five-cell 西安市 row gives three
        // districts.
        String[] districts = new String[row.length - 2];
        System.arraycopy(row, 2, districts, 0, districts.length);
        fill(districtPicker, districts);
    }

    /**
     * @return the selected province, city and district as one text, e.g. "陕西省西安市新城区"
     */
    public String getCity_string() {
        String[] row = cityRows.get(cityPicker.getValue());
        // The district value is offset by 2 to skip province and city, e.g. value 1 on the 西安市 row
        // gives row[3], 碑林区, and the text 陕西省西安市碑林区.
        return row[0] + row[1] + row[2 + districtPicker.getValue()];
    }
}
