/*
 * Pairs the current calendar diet with the list of template diets.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMTemplateDietsList;

public class ETMUserDietDataWrapper {
    public ETMCalendarDiet currentCalendarDiet;
    public ETMTemplateDietsList templateDiets;
}
