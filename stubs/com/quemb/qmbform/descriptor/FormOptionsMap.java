// Stand-in for QMBForm's FormOptionsMap: selector options, key to display text, in insertion order.
package com.quemb.qmbform.descriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FormOptionsMap<K, V> extends LinkedHashMap<K, V> {

    public K getKey(int index) {
        return new ArrayList<>(keySet()).get(index);
    }

    public String getDisplayText(int index) {
        V displayText = get(getKey(index));
        return displayText == null ? null : displayText.toString();
    }

    public int indexOfKey(K key) {
        return new ArrayList<>(keySet()).indexOf(key);
    }
}
