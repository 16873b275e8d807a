/*
 * One shared Gson for the app, built once on first use. GsonFire hooks come first: post-processors
 * for several models, a type selector that picks the calendar-diet subclass from the JSON, and
 * exposed method results. The plain builder then adds snake_case naming, one Expose check for each
 * direction and a Date adapter. The fromJson helpers parse through this shared instance.
 */
package com.ixbetix.helper_classes;

import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCollectionList;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMGroceryObjectList;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMNutritionProfile;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.bind.util.ISO8601Utils;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one Gson of the app: snake_case JSON keys for camelCase fields, @Expose(serialize/deserialize
 * = false) honoured per direction while un-annotated fields are kept, the models' post-processors,
 * @ExposeMethodResult, and the calendar-diet kind picked from the JSON. Parsing is lenient (Gson's
 * fromJson reads unquoted keys). Throws JsonParseException on bad JSON.
 */
public class GsonHelper {

    /**
     * Built lazily on the first getGson call and reused afterwards.
     */
    private static Gson sGson;

    /**
     * synchronized so that two threads calling at once build only one instance. Later calls also
     * take the lock, but they only return the instance.
     */
    public static synchronized Gson getGson() {
        if (sGson == null) {
            // GsonFire's hooks must be registered before createGsonBuilder, which hands back a
            // plain GsonBuilder for the naming policy, exclusion strategies and Date adapter.
            sGson = new GsonFireBuilder()
                    .registerPostProcessor(ETMFoodObject.class, ETMFoodObject.getPostProcessor())
                    .registerPostProcessor(ETMFoodInfoObject.class, ETMFoodInfoObject.getPostProcessor())
                    .registerPostProcessor(ETMNutritionProfile.class, ETMNutritionProfile.getPostProcessor())
                    .registerPostProcessor(ETMMealType.class, ETMMealType.getPostProcessor())
                    .registerPostProcessor(ETMCollectionList.class, ETMCollectionList.getPostProcessor())
                    .registerPostProcessor(ETMGroceryObjectList.class, ETMGroceryObjectList.getPostProcessor())
                    .registerTypeSelector(ETMCalendarDiet.class, new CalendarDietTypeSelector())
                    .enableExposeMethodResult()
                    .createGsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .addSerializationExclusionStrategy(new ExposeExclusionStrategy(true))
                    .addDeserializationExclusionStrategy(new ExposeExclusionStrategy(false))
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .create();
        }
        return sGson;
    }

    /**
     * Both overloads parse through the shared instance, so every parse gets the same naming,
     * exclusions, selectors and date handling.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    /**
     * One instance for each direction: true is added for writing and false for reading.
     */
    private static class ExposeExclusionStrategy implements ExclusionStrategy {
        private final boolean mSerializing;

        ExposeExclusionStrategy(boolean serializing) {
            mSerializing = serializing;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // A field with @Expose(serialize = false) is skipped when writing but still read when
            // parsing. A field without @Expose is never skipped here, unlike Gson's
            // excludeFieldsWithoutExposeAnnotation.
            return expose != null && !(mSerializing ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // This strategy never excludes whole classes.
            return false;
        }
    }

    /**
     * Generating while currently_generating is true, downloaded when it has a diet, blank
     * otherwise. Anything but an object is left to fail as a plain ETMCalendarDiet would.
     */
    private static class CalendarDietTypeSelector implements TypeSelector<ETMCalendarDiet> {
        @Override
        public Class<? extends ETMCalendarDiet> getClassForElement(JsonElement readElement) {
            if (!readElement.isJsonObject()) {
                return null;
            }
            JsonObject calendarDiet = readElement.getAsJsonObject();
            JsonElement generating = calendarDiet.get("currently_generating");
            // When currently_generating is missing, null or false, the check falls through to
            // diet. So {"currently_generating": false, "diet": {...}} is read as a downloaded
            // diet.
            if (generating != null && !generating.isJsonNull() && generating.getAsBoolean()) {
                return ETMCalendarDiet.ETMGeneratingCalendarDiet.class;
            }
            JsonElement diet = calendarDiet.get("diet");
            if (diet != null && !diet.isJsonNull()) {
                return ETMCalendarDiet.ETMDownloadedCalendarDiet.class;
            }
            // Reached when diet is missing or JSON null; for example, {} gives a blank diet.
            return ETMCalendarDiet.ETMBlankCalendarDiet.class;
        }
    }

    /**
     * Writes ISO 8601 in the device's time zone. Reads ISO 8601; a bare yyyy-MM-dd is that day
     * in the device's time zone (not UTC midnight, which falls on the day before west of UTC).
     */
    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
            // The second argument keeps milliseconds, and the default zone's offset is written (Z
            // when that zone is UTC).
            return new JsonPrimitive(ISO8601Utils.format(date, true, TimeZone.getDefault()));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String dateString = json.getAsString();
            try {
                // Exactly ten characters is the date-only form. A SimpleDateFormat with no zone
                // set uses the default zone, so it parses to local midnight. A new formatter is
                // made on each call because SimpleDateFormat is not thread-safe and this Gson is
                // shared.
                if (dateString.length() == 10) {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
                }
                return ISO8601Utils.parse(dateString, new ParsePosition(0));
            } catch (ParseException e) {
                // Wrapping the error makes a bad date fail the whole fromJson call, with the
                // offending text as the message.
                throw new JsonParseException(dateString, e);
            }
        }
    }
}
