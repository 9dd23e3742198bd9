/*
 * Decides whether a printer name passes a user-set list of name prefixes. The list comes from a
 * comma-separated preference, trimmed and lowercased. A name passes when it starts with any
 * non-empty prefix, ignoring case, or when no prefixes are set. An empty name never passes.
 */
package com.soltatec.service.webprint;

import android.bluetooth.BluetoothDevice;

import com.soltatec.storage.AppPref;

import java.util.regex.Pattern;

import juno.util.Strings;

public class FilterPrinter {
    final String[] filters;

    public FilterPrinter(String[] filters) {
        this.filters = filters;
    }

    public FilterPrinter() {
        this(getFilters());
    }

    public static String[] getFilters() {
        String text = AppPref.get().webFilterPrinter.toLowerCase().trim();
        if( Strings.isEmpty(text) ) {
            return new String[]{};
        }
        // Pattern.quote makes the comma literal. Interior gaps stay as empty entries, e.g.
        // "zq,,rw" gives "zq", "", "rw", which is why apply skips empty filters.
        String[] filters = text.split(Pattern.quote(","));
        for (int i = 0; i < filters.length; i++) {
            filters[i] = filters[i].trim().toLowerCase();
        }
        return filters;
    }

    public boolean apply(String name) {
        if(Strings.isEmpty(name)) {
            return false;
        }
        // With no filters, every non-empty name passes; otherwise a filter "zq" accepts "ZQ520"
        // but not "MZQ".
        if( this.filters.length > 0 ) {
            name = name.toLowerCase();
            for (String filter : this.filters) {
                if(!filter.isEmpty() && name.startsWith(filter)) {
                    return true;
                }
            }
            return false;
        } else return true;
    }

    public boolean apply(BluetoothDevice device) {
        return this.apply(device.getName());
    }

}
