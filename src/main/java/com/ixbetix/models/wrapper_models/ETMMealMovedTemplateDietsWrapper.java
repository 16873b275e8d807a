/*
 * Holds a source diet and a destination diet together in one object.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMDietObject;

public class ETMMealMovedTemplateDietsWrapper {
    public ETMDietObject destinationDiet;
    public ETMDietObject sourceDiet;
}
