/*
 * Parses city.json with Gson into a province list and shows three side-by-side NumberPickers that
 * cascade from province to city to county. Each lower picker is filled from the value of the one
 * above, so the province picker must be set before the cities are filled. Changing an upper picker
 * refills the pickers below it at their first entry. Each createDialog call replaces the list and
 * pickers held in the fields.
 */
package com.calmeto.smartclient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calmeto.smartclient.bean.CityBean;
import com.calmeto.smartclient.custom.ChooseCityInterface;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * A province / city / county picker over the city.json asset. It opens on the given names (the
 * first entry where one is unknown) and hands the three chosen names to sure().
 */
public class ChooseCityUtils {
    /**
     * The pickers' values are indexes into this list and into its nested city lists.
     */
    private List<CityBean.Data> provinces;
    private NumberPicker province, city, county;

    /**
     * initial must hold at least three names; a name that is not found falls back to the first
     * entry.
     */
    public void createDialog(Context context, String[] initial, ChooseCityInterface listener) {
        provinces = new Gson().fromJson(Utils.getJson(context, "city.json"), CityBean.class).getData();
        LinearLayout row = new LinearLayout(context);
        province = new NumberPicker(context);
        city = new NumberPicker(context);
        county = new NumberPicker(context);
        for (NumberPicker p : new NumberPicker[]{province, city, county}) {
            row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) names[i] = provinces.get(i).getName();
        fill(province, names, initial[0]);
        // This runs after the province picker is filled, because fillCities reads its value.
        fillCities(initial[1], initial[2]);
        // Passing "" restarts the lower pickers at their first entry.
        province.setOnValueChangedListener((p, o, n) -> fillCities("", ""));
        city.setOnValueChangedListener((p, o, n) -> fillCounties(""));
        new AlertDialog.Builder(context).setView(row)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.sure(new String[]{shown(province), shown(city), shown(county)}))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void fillCities(String cityName, String countyName) {
        List<CityBean.Data.City> cities = provinces.get(province.getValue()).getCity();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) names[i] = cities.get(i).getName();
        fill(city, names, cityName);
        fillCounties(countyName);
    }

    private void fillCounties(String countyName) {
        List<String> counties = provinces.get(province.getValue()).getCity().get(city.getValue()).getCounty();
        // A NumberPicker needs at least one entry, so a city with no counties gets a single "",
        // and sure() then receives "" as the county.
        fill(county, counties.isEmpty() ? new String[]{""} : counties.toArray(new String[0]), countyName);
    }

    private static void fill(NumberPicker picker, String[] names, String selected) {
        // The old names are cleared first, so that a range longer than the old array is never
        // applied while that array is still displayed.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // indexOf returns -1 for an unknown name, and max turns that into 0; for example, "杭州"
        // missing from the list selects the first name.
        int at = Arrays.asList(names).indexOf(selected);
        picker.setValue(Math.max(at, 0));
    }

    private static String shown(NumberPicker picker) {
        // Returns the shown name rather than the index.
        return picker.getDisplayedValues()[picker.getValue()];
    }
}
