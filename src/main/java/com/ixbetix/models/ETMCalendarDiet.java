package com.ixbetix.models;

/**
 * The plan of one calendar day. GsonHelper picks the kind at parse: a day being generated, a day
 * with a diet or a blank day; ETMErrorCalendarDiet stands for a failed load.
 */
public class ETMCalendarDiet {
    public boolean currentlyGenerating;
    public ETMDietObject diet;

    public static class ETMDownloadedCalendarDiet extends ETMCalendarDiet {
    }

    public static class ETMBlankCalendarDiet extends ETMCalendarDiet {
    }

    public static class ETMErrorCalendarDiet extends ETMCalendarDiet {
    }

    public static class ETMGeneratingCalendarDiet extends ETMCalendarDiet {
    }
}
