package com.ixlevik.sdk.network.deserializers;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Provides consistent failure behavior when parsing JSON
 */
public abstract class SafeDeserializer<T> implements JsonDeserializer<T> {
	/**
	 * Every failure leaves this class as a JsonParseException, so callers only need to catch that
	 * one type.
	 */
	public final Logger log = LoggerFactory.getLogger("com.ixlevik.sdk.network.deserializers.SafeDeserializer");

	@Override
	public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		try {
			return safeDeserialize(json, type, context);

		} catch (Exception ex) {
			// An exception already of the right type is rethrown as is, so it is neither wrapped
			// nor logged twice.
			if (ex instanceof JsonParseException) {
				throw (JsonParseException)ex;

			} else {
				log.error("Caught and retyping exception", ex);
				throw new JsonParseException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Does the actual parsing; any other exception thrown here is rethrown as a JsonParseException
	 */
	public abstract T safeDeserialize(JsonElement json, Type type, JsonDeserializationContext context);
}
