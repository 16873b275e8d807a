/*
 * Pairs a number with a units flag and provides static conversions between imperial and metric
 * length and weight; the two instance fields are compared and hashed by value so the pair can
 * serve as a form row value.
 */
package com.ixbetix.forms.value_objects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class UnitsBasedValue implements Serializable {
    public Double value;
    public String units;

    public UnitsBasedValue(Double theValue, String theUnits) {
        value = theValue;
        units = theUnits;
    }

    /**
     * Rounds to the nearest whole centimetre, e.g. 70 inches is 177.8 cm, returned as 178.
     */
    public static int inches_to_cm(double inches) {
        return (int) Math.round(inches * 2.54);
    }

    /**
     * Truncates toward zero before dividing, so 70.9 inches gives 70 / 12 = 5 feet;
     * inches_to_remaining_inches gives the leftover.
     */
    public static int inches_to_feet(Double inches) {
        return inches.intValue() / 12;
    }

    /**
     * Rounds to significant digits by magnitude: two below 10, three below 100, four otherwise,
     * e.g. 70 kg times 2.20462 is 154.3234, which has four digits kept and becomes 154.3.
     */
    private static double formatWeightNumber(double weight) {
        BigDecimal bigDecimal = new BigDecimal(weight);
        BigDecimal roundedDecimal;
        if (weight < 10) {
            roundedDecimal = bigDecimal.round(new MathContext(2));
        } else if (weight < 100) {
            roundedDecimal = bigDecimal.round(new MathContext(3));
        } else {
            roundedDecimal = bigDecimal.round(new MathContext(4));
        }
        return roundedDecimal.stripTrailingZeros().doubleValue();
    }

    public static double kg_to_lbs(double kilograms) {
        return formatWeightNumber(kilograms * 2.20462);
    }

    public static double lbs_to_kg(double pounds) {
        return formatWeightNumber(pounds * 0.453592);
    }

    /**
     * Uses the same truncated integer as inches_to_feet, so 70.9 gives 70 % 12 = 10.
     */
    public static int inches_to_remaining_inches(Double inches) {
        return inches.intValue() % 12;
    }

    public static double feet_to_inches(int feet) {
        return feet * 12.0;
    }

    public static double cm_to_inches(double cm) {
        return cm * 0.393701;
    }

    /**
     * Only the exact string M counts as metric; null or any other string returns false.
     */
    public boolean isMetric() {
        return units != null && units.equals("M");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UnitsBasedValue.class != o.getClass()) return false;

        UnitsBasedValue that = (UnitsBasedValue) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return !(units != null ? !units.equals(that.units) : that.units != null);

    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (units != null ? units.hashCode() : 0);
        return result;
    }
}
