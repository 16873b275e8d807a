/*
 * A meal handler for one meal of the calendar diet on a given date, built by wrapping a new
 * CalendarDietObjectHandler for that date.
 */
package com.ixbetix.event_handlers.meals;

import com.ixbetix.event_handlers.diets.CalendarDietObjectHandler;

import java.util.Date;

public class CalendarMealObjectHandler extends AbstractMealObjectHandler {
    public CalendarMealObjectHandler(Date date, int mealNumber) {
        super(new CalendarDietObjectHandler(date), mealNumber);
    }
}
