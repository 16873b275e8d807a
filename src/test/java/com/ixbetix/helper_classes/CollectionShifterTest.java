/*
 * Checks that moving one item to a new index in a mutable list shifts only the items between the
 * two indices by one place.
 */
package com.ixbetix.helper_classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionShifterTest {
    @Test
    public void anItemMovesUpOrDownAndTheItemsBetweenShiftOver() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        // Moving index 3 to 1 takes "d" out and puts it before "b", so "b" and "c" each move one
        // place later.
        CollectionShifter.shiftItemInList(list, 3, 1);
        assertEquals(Arrays.asList("a", "d", "b", "c"), list);
        CollectionShifter.shiftItemInList(list, 0, 2);
        assertEquals(Arrays.asList("d", "b", "a", "c"), list);
        // Equal from and to indices leave the list as it was.
        CollectionShifter.shiftItemInList(list, 2, 2);
        assertEquals(Arrays.asList("d", "b", "a", "c"), list);
    }
}
