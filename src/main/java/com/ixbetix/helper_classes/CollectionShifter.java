/*
 * Moves one list element from startIndex to endIndex by rotating the sublist between them.
 */
package com.ixbetix.helper_classes;

import java.util.Collections;
import java.util.List;

public class CollectionShifter {
    public static void shiftItemInList(List<?> list, int startIndex, int endIndex) {
        // For [a,b,c,d] moving 3 to 1: [b,c,d] rotated by 1 gives [a,d,b,c].
        if (startIndex > endIndex) {
            Collections.rotate(list.subList(endIndex, startIndex + 1), 1);
        } else {
            Collections.rotate(list.subList(startIndex, endIndex + 1), -1);
        }
    }
}
