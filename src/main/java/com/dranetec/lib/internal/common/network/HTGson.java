/*
 * Lazily builds a single Gson shared by all callers. Two ExposeStrategy instances, one per
 * direction, read the same @Expose flags, and DateAdapter converts every Date through
 * DateTimeUtility.
 */
package com.dranetec.lib.internal.common.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

import java.io.IOException;
import java.util.Date;

/**
 * The Gson used for the server's JSON: dates as DateTimeUtility writes them (UTC), and a field marked
 * {@code @Expose(serialize = false)} or {@code @Expose(deserialize = false)} left out in that
 * direction. Fields without @Expose are all kept.
 */
public class HTGson {

    private static Gson gson;

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls
     * cannot build two instances.
     */
    public static synchronized Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .addSerializationExclusionStrategy(new ExposeStrategy(true))
                    .addDeserializationExclusionStrategy(new ExposeStrategy(false))
                    .create();
        }
        return gson;
    }

    private static class ExposeStrategy implements ExclusionStrategy {
        private final boolean serialize;

        ExposeStrategy(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // Skips only when @Expose is present and its flag for this direction is false; for
            // example @Expose(serialize = false) is skipped when writing but still read.
            return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // getFormattedTime returns null for a null Date, and JsonWriter.value(null) writes it
            // as a JSON null.
            out.value(DateTimeUtility.getFormattedTime(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // A JSON null has to be consumed with nextNull, because nextString throws on a null
            // token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Empty or unparseable text yields null instead of an exception.
            return DateTimeUtility.getFormattedDate(in.nextString());
        }
    }
}
