/*
 * Runs every Gson deserialization through the subclass's parse method and turns any failure that
 * is not already a JsonParseException into a logged JsonParseException, so callers only have to
 * catch that one type. The static walkPath helper lets subclasses reach nested objects by a
 * slash-separated key.
 */
package com.tellevel.mobile.auth.network.deserializers;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Abstract Deserializer that transforms all exceptions into JsonParseExceptions.
 * Adds a deserialize method that wraps the call to parse() in a try/catch block
 */
public abstract class SafeDeserializer<T> implements JsonDeserializer<T> {
   public final Logger log = LoggerFactory.getLogger(SafeDeserializer.class.getName());

   public abstract T parse(final JsonElement jsonElement,
                           final Type type,
                           final JsonDeserializationContext context);

   /**
    * Each segment of the key selects a member of the current object, so "xml/session" returns
    * root.xml.session. A missing last key returns null, and a missing middle key makes the next
    * step throw NullPointerException.
    */
   public static JsonElement walkPath(final JsonElement root, final String slashSeparatedKey) {
      JsonElement result = root;

      for (String key : slashSeparatedKey.split("/")) {
         result = result.getAsJsonObject().get(key);
      }

      return result;
   }

   @Override
   public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      try {
         return parse(json, type, context);
      } catch (Exception ex) {
         // JsonParseException is rethrown unchanged so that it is never wrapped twice.
         if (ex instanceof JsonParseException) {
            throw ex;
         }
         // Just for logging
         log.error("Caught and retyping exception", ex);
         throw new JsonParseException(ex.getMessage(), ex);
      }
   }
}
