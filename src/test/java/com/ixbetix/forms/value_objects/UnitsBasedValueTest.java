/*
 * Checks the static unit conversions of UnitsBasedValue and how it decides a value is metric, with
 * a zero tolerance so any change in rounding fails.
 */
package com.ixbetix.forms.value_objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Weights are kept in lb and heights in inches whatever the user's units; what a metric user types or sees is converted. */
public class UnitsBasedValueTest {
    @Test
    public void weightsKeepTwoToFourSignificantDigitsByMagnitude() {
        // Precision follows size: 60 kg gives 132.3 lb, 5 kg gives 11.0 and 0.5 kg gives 1.1.
        assertEquals(132.3, UnitsBasedValue.kg_to_lbs(60), 0);
        assertEquals(11.0, UnitsBasedValue.kg_to_lbs(5), 0);
        assertEquals(1.1, UnitsBasedValue.kg_to_lbs(0.5), 0);
        assertEquals(60.0, UnitsBasedValue.lbs_to_kg(132.3), 0);
        assertEquals(70.0, UnitsBasedValue.lbs_to_kg(154.3234), 0);
    }

    @Test
    public void heightsInInchesShowAsWholeCentimetresOrFeetAndInches() {
        assertEquals(178, UnitsBasedValue.inches_to_cm(70));
        assertEquals(175, UnitsBasedValue.inches_to_cm(UnitsBasedValue.cm_to_inches(175)));
        // 70.9 inches splits into 5 feet and 10 inches, so the fraction is dropped, not rounded up
        // to 11.
        assertEquals(5, UnitsBasedValue.inches_to_feet(70.9));
        assertEquals(10, UnitsBasedValue.inches_to_remaining_inches(70.9));
        assertEquals(70.0, UnitsBasedValue.feet_to_inches(5) + 10, 0);
    }

    @Test
    public void onlyTheCodeMIsMetric() {
        assertTrue(new UnitsBasedValue(1.0, "M").isMetric());
        assertFalse(new UnitsBasedValue(1.0, "I").isMetric());
        // A null units code counts as non-metric rather than failing.
        assertFalse(new UnitsBasedValue(1.0, null).isMetric());
    }
}
