/*
 * Gson deserializers for the login, session, subscriber and agency responses. Each one builds its
 * model by hand from fixed key paths, and any missing key or wrong type surfaces as a
 * JsonParseException through SafeDeserializer. Some deserializers return null when their top-level
 * key is absent, while others require the whole path. registerDeserializers attaches all of them
 * to a GsonBuilder.
 */
package com.tellevel.mobile.auth.network.deserializers;

import com.tellevel.mobile.auth.api.v2.response.Login;
import com.tellevel.mobile.auth.model.Agency;
import com.tellevel.mobile.auth.model.AgencyFieldRegex;
import com.tellevel.mobile.auth.model.LoginSession;
import com.tellevel.mobile.auth.model.RegionProperties;
import com.tellevel.mobile.auth.model.SessionExpiration;
import com.tellevel.mobile.auth.model.Subscriber;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.error.ApiErrorException;
import patterns.PathPatterns;

public class SubscriberDeserializers {

   static {
      new Gson();
   }

   public final static Logger log = LoggerFactory.getLogger(SubscriberDeserializers.class.getSimpleName());

   /**
    * Registers one adapter for each of six distinct model types. The builder must be given these
    * adapters before create() is called, or the Gson instance it produces will not use them.
    */
   public static void registerDeserializers(GsonBuilder builder) {
      builder.registerTypeAdapter(Login.class,
              new LoginDeserializer());

      builder.registerTypeAdapter(LoginSession.class,
              new LoginSessionDeserializer());

      builder.registerTypeAdapter(Subscriber.class,
              new SubscriberDeserializer());

      builder.registerTypeAdapter(Agency.class,
              new AgencyDeserializer());

      builder.registerTypeAdapter(AgencyFieldRegex.class,
              new AgencyFieldRegexDeserializer());

      builder.registerTypeAdapter(SessionExpiration.class,
              new SessionExpirationDeserializer());
   }

   public static class SessionExpirationDeserializer extends SafeDeserializer<SessionExpiration> {
      @Override
      public SessionExpiration parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         // Returns null when there is no "xml" key. Otherwise it needs
         // xml/uix/session_check/seconds_left, and that value must parse as a long.
         final JsonObject xmlObject = jsonElement.getAsJsonObject();
         SessionExpiration simpleSessionInfo = null;

         if (xmlObject.has("xml") == true) {
            final JsonObject xml =
                    xmlObject.getAsJsonObject("xml");
            final JsonObject uix = xml.getAsJsonObject("uix");
            final JsonObject session_check = uix.getAsJsonObject("session_check");

            final JsonObject attributes = session_check;

            // Text that is not a number throws NumberFormatException, which the base class turns
            // into a JsonParseException.
            long sessionExpiration = Long.parseLong(attributes.get("seconds_left").getAsString());
            // Zero seconds left becomes -10, so the expiry time already lies in the past. For
            // example, "0" gives now minus 10000 ms, and "300" gives now plus 300000 ms.
            if(sessionExpiration == 0) {
               sessionExpiration = -10;
            }
            sessionExpiration = System.currentTimeMillis() + (sessionExpiration * 1000);

            simpleSessionInfo = new SessionExpiration(sessionExpiration);
         }

         return simpleSessionInfo;
      }
   }

   public static class AgencyFieldRegexDeserializer extends SafeDeserializer<AgencyFieldRegex> {
      @Override
      public AgencyFieldRegex parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         // The result is null when the element is JSON null or when "regex" is missing or null.
         // When a regex is present, isEnabled and descriptor are required.
         AgencyFieldRegex regex = null;

         if(jsonElement instanceof JsonNull == false) {
            final JsonObject d = jsonElement.getAsJsonObject();

            final JsonElement regexElement = d.get("regex");
            if(regexElement != null && regexElement instanceof JsonNull == false) {
               final boolean enabled = d.get("isEnabled").getAsBoolean();
               final String regexRaw = regexElement.getAsString();
               final String descriptor = d.get("descriptor").getAsString();

               regex = new AgencyFieldRegex(regexRaw,
                       descriptor,
                       enabled);
               // Invalid syntax is only logged, and the object is still returned.
               if (!regex.isValidSyntax()) {
                  log.warn("agency regex has invalid syntax: {}", regex);
               }
            }
         }

         return regex;
      }

   }

   public static class AgencyDeserializer extends SafeDeserializer<Agency> {
      @Override
      public Agency parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         final JsonObject rootObject = jsonElement.getAsJsonObject();
         Agency agency = null;

         // Returns null when there is no "data" key. When "data" is present, federated, name,
         // domain and id are all required.
         if (rootObject.has("data") == true) {
            final JsonObject data = rootObject.getAsJsonObject("data");

            final JsonObject attributes = data.getAsJsonObject("attributes");

            final Boolean federated = attributes.get("federated").getAsBoolean();
            final String name = attributes.get("name").getAsString();
            // Dashes are removed from the id, so "a1-b2-c3" becomes "a1b2c3".
            final String id = data.get("id").getAsString().replaceAll("-", "");
            final String domain = attributes.get("domain").getAsString();
            boolean admSsoBypass = false;

            // admSsoBypass stays false when "meta" is absent. When "meta" is present, it must
            // contain admSsoBypass.
            if (rootObject.has("meta") == true) {
               admSsoBypass = rootObject.getAsJsonObject("meta").get("admSsoBypass").getAsBoolean();
            }

            agency = new Agency(
                    id,
                    name,
                    domain,
                    federated,
                    admSsoBypass);
         }

         return agency;
      }
   }

   public static class LoginDeserializer extends SafeDeserializer<Login> {
      @Override
      public Login parse(JsonElement jsonElement,
                         Type type,
                         JsonDeserializationContext context
                        ) {
         final JsonElement sessionObject =
                 walkPath(jsonElement, "xml/session");
         final JsonObject session =
                 sessionObject.getAsJsonObject();

         /* Country is optional */
         String country = "";
         // A missing partner throws inside walkPath, and a missing country makes getAsString fail
         // on null. Both cases are caught and leave country as "".
         try {
            country = walkPath(jsonElement, "xml/partner/country").getAsString().toUpperCase();
         } catch(NullPointerException e) { }

         final JsonElement subscriberLoginObject =
                 walkPath(jsonElement, "xml/subscriber/login");
         final JsonObject subscriberLogin =
                 subscriberLoginObject.getAsJsonObject();

         // getAsJsonObject returns null when "error" is absent, and then no error is deserialized.
         final JsonElement errorRaw =
                 subscriberLogin.getAsJsonObject("error");

         final com.tellevel.mobile.auth.api.v2.response.Error error =
                 errorRaw == null ? null
                                  : context.deserialize(errorRaw, com.tellevel.mobile.auth.api.v2.response.Error.class);


         // The error is checked before the "success" key, so an error response raises
         // ApiErrorException rather than a parse error. A code of 0 counts as no error.
         if (error != null && error.code != 0) {
            log.warn("Found subscriber error");
            throw new ApiErrorException(error.code, error.message, "login");
         }

         if (subscriberLogin.has("success") == false) {
            log.warn("Unexpected response structure");
            throw new JsonParseException("Unexpected json: missing subscriber");
         }

         // The subscriber fields come from xml/session, not from xml/subscriber/login, which is
         // only used to check for the error and success keys.
         Subscriber subscriber = new Subscriber(
                 session.get("guid").getAsString(),
                 session.get("subscriber_username").getAsString(),
                 session.get("subscriber_first_name").getAsString(),
                 session.get("subscriber_last_name").getAsString(),
                 session.get("subscriber_badge_id").getAsString(),
                 session.get("partner_id").getAsString(),
                 session.get("partner_name").getAsString(),
                 country);

         return new Login(subscriber);
      }
   }

   public static class LoginSessionDeserializer extends SafeDeserializer<LoginSession> {
      @Override
      public LoginSession parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         // Every path under "data" is required. Unlike the XML login, the country comes from the
         // agency's countryCode.
         final JsonObject user =
                 walkPath(jsonElement, "data/user").getAsJsonObject();
         final JsonObject userAttributes =
                 walkPath(jsonElement, "data/user/attributes").getAsJsonObject();

         final JsonObject agency =
                 walkPath(jsonElement, "data/agency").getAsJsonObject();
         final JsonObject agencyAttributes =
                 walkPath(jsonElement, "data/agency/attributes").getAsJsonObject();
         final JsonObject regionProperties =
                 walkPath(jsonElement, "data/regionProperties").getAsJsonObject();

         Subscriber subscriber = new Subscriber(
                 PathPatterns.normalizeId(user.get("id").getAsString()),
                 userAttributes.get("username").getAsString(),
                 userAttributes.get("firstName").getAsString(),
                 userAttributes.get("lastName").getAsString(),
                 userAttributes.get("badgeNumber").getAsString(),
                 PathPatterns.normalizeId(agency.get("id").getAsString()),
                 agencyAttributes.get("name").getAsString(),
                 agencyAttributes.get("countryCode").getAsString());

         RegionProperties regionProperty = new RegionProperties(
                 regionProperties.get("ui_tracking_enabled").getAsBoolean());

         return new LoginSession(subscriber, regionProperty);
      }
   }

   public static class SubscriberDeserializer extends SafeDeserializer<Subscriber> {
      @Override
      public Subscriber parse(JsonElement jsonElement,
                              Type type,
                              JsonDeserializationContext context) {

         final JsonObject basicInfo =
                 walkPath(jsonElement,
                         "xml/profile/view/basic_info").getAsJsonObject();

         final JsonObject partnerInfo =
                 walkPath(jsonElement,
                         "xml/profile/view/partner_info").getAsJsonObject();

         // The profile view carries no country, so the country is always "".
         return new Subscriber(
                 basicInfo.get("guid").getAsString(),
                 basicInfo.get("username").getAsString(),
                 basicInfo.get("first_name").getAsString(),
                 basicInfo.get("last_name").getAsString(),
                 basicInfo.get("badge_id").getAsString(),
                 partnerInfo.get("partner_id").getAsString(),
                 partnerInfo.get("name").getAsString(),
                 "");
      }
   }

}
