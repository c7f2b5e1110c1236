/*
 * A MaterialSpinner that lists an enum type's constants by their toString text and tracks the
 * selected constant itself. init must run first: it fills the items, picks the start index by
 * matching the given constant's text regardless of case, and installs a listener that maps each
 * chosen position back to the enum constant.
 */
package com.calvoria.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class EnumSpinner extends MaterialSpinner {
    private static final String TAG = EnumSpinner.class.getSimpleName();

    private List<Enum> enums = new ArrayList<>();
    private List<String> items = new ArrayList<>();
    private Object selectedItem;

    public EnumSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * selectedItem holds the constant passed in until the user picks something; if no item text
     * matches it, the spinner starts at index 0.
     */
    public <T extends Enum<T>> void init(Class<T> tClass, T selected){

        enums = Arrays.asList(tClass.getEnumConstants());

        items = getEnumItems();
        setItems(items);

        setSelectedItem(selected);

        setSelectedIndex(getIndex(selectedItem));

        // A position maps straight to enums because items was built from enums in the same order.
        setOnItemSelectedListener((OnItemSelectedListener<String>) (view, position, id, item) -> selectedItem = enums.get(position));
    }

    private List<String> getEnumItems() {
        return enums.stream().map(o -> o.toString()).collect(Collectors.toList());
    }

    /**
     * Linear scan that returns the first case-insensitive text match, or 0 when nothing matches or
     * the lookup throws.
     */
    private int getIndex(Object item) {
        try {
            for (int i = 0; i < items.size(); i ++) {
                if (items.get(i).equalsIgnoreCase(item.toString())) {
                    return i;
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return 0;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object selectedItem) {
        this.selectedItem = selectedItem;
    }
}
