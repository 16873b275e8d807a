/*
 * Wraps a template diets list as a single field.
 */
package com.ixbetix.models.wrapper_models;

import com.ixbetix.models.ETMTemplateDietsList;

public class ETMTemplateDietUpdateWrapper {
    public ETMTemplateDietsList templateDiets;
}
