/*
 * Holds calculated calories, min and max macro amounts and a capped-calories flag, and checks that
 * the numbers are present and within range.
 */
package com.ixbetix.models.wrapper_models;

public class ETMCalculateMacroResultsWrapper {
    public Integer calories;
    public Double minCarbs,minProteins,minFats,maxCarbs,maxProteins,maxFats;
    public boolean cappedMinCalories;

    /**
     * Returns false at the first null or out-of-range field. Calories must be above zero, while
     * each macro bound may be zero but not negative. cappedMinCalories is not checked.
     */
    public boolean validate() {
        //Check nulls first
        if(calories == null || calories <= 0)
            return false;
        if(minCarbs == null || minCarbs < 0)
            return false;
        if(minFats == null || minFats < 0)
            return false;
        if(minProteins == null || minProteins < 0)
            return false;
        if(maxCarbs == null || maxCarbs < 0)
            return false;
        if(maxFats == null || maxFats < 0)
            return false;
        if(maxProteins == null || maxProteins < 0)
            return false;
        //Yay, passed!
        return true;
    }
}
