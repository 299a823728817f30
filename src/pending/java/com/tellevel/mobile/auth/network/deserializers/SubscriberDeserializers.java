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
import app.format.PathPatterns;

/**
 * Deserializers for the auth responses. Each extends SafeDeserializer, so any exception thrown
 * from parse reaches the caller as a JsonParseException.
 */
public class SubscriberDeserializers {

   static {
      new Gson();
   }

   public final static Logger log = LoggerFactory.getLogger(SubscriberDeserializers.class.getSimpleName());

   public static void registerDeserializers(GsonBuilder builder) {
      builder.b(Login.class,
              new LoginDeserializer());

      builder.b(LoginSession.class,
              new LoginSessionDeserializer());

      builder.b(Subscriber.class,
              new SubscriberDeserializer());

      builder.b(Agency.class,
              new AgencyDeserializer());

      builder.b(AgencyFieldRegex.class,
              new AgencyFieldRegexDeserializer());

      builder.b(SessionExpiration.class,
              new SessionExpirationDeserializer());
   }

   public static class SessionExpirationDeserializer extends SafeDeserializer<SessionExpiration> {
      @Override
      public SessionExpiration parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         final JsonObject xmlObject = jsonElement.h();
         SessionExpiration simpleSessionInfo = null;

         // When this check fails, parse returns null instead of throwing.
         if (xmlObject.n("xml") == true) {
            final JsonObject xml =
                    xmlObject.l("xml");
            final JsonObject uix = xml.l("uix");
            final JsonObject session_check = uix.l("session_check");

            final JsonObject attributes = session_check;

            long sessionExpiration = Long.parseLong(attributes.k("seconds_left").j());
            // seconds_left is relative. A value of 0 is turned into -10, so the resulting expiry
            // is already 10 seconds in the past.
            if(sessionExpiration == 0) {
               sessionExpiration = -10;
            }
            // Converts to an absolute time in epoch milliseconds. For example, seconds_left 300
            // read at time T gives T + 300000.
            sessionExpiration = System.currentTimeMillis() + (sessionExpiration * 1000);

            simpleSessionInfo = new SessionExpiration(sessionExpiration);
         }

         return simpleSessionInfo;
      }
   }

   public static class AgencyFieldRegexDeserializer extends SafeDeserializer<AgencyFieldRegex> {
      @Override
      public AgencyFieldRegex parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         AgencyFieldRegex regex = null;

         // A JSON null input, or a "regex" member that is absent or JSON null, yields null. An
         // invalid pattern is only logged and the object is still returned.
         if(jsonElement instanceof JsonNull == false) {
            final JsonObject d = jsonElement.h();

            final JsonElement regexElement = d.k("regex");
            if(regexElement != null && regexElement instanceof JsonNull == false) {
               final boolean enabled = d.k("isEnabled").c();
               final String regexRaw = regexElement.j();
               final String descriptor = d.k("descriptor").j();

               regex = new AgencyFieldRegex(regexRaw,
                       descriptor,
                       enabled);
               if (!regex.isValidSyntax()) {
                  log.d("agency regex has invalid syntax: {}", regex);
               }
            }
         }

         return regex;
      }

   }

   public static class AgencyDeserializer extends SafeDeserializer<Agency> {
      @Override
      public Agency parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         final JsonObject rootObject = jsonElement.h();
         Agency agency = null;

         // Without "data" the result is null.
         if (rootObject.n("data") == true) {
            final JsonObject data = rootObject.l("data");

            final JsonObject attributes = data.l("attributes");

            final Boolean federated = attributes.k("federated").c();
            final String name = attributes.k("name").j();
            // Hyphens are removed from the id, so "ab-12-cd" becomes "ab12cd".
            final String id = data.k("id").j().replaceAll("-", "");
            final String domain = attributes.k("domain").j();
            // Stays false when the response has no "meta" member.
            boolean admSsoBypass = false;

            if (rootObject.n("meta") == true) {
               admSsoBypass = rootObject.l("meta").k("admSsoBypass").c();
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
                 sessionObject.h();

         /* Country is optional */
         String country = "";
         try {
            country = walkPath(jsonElement, "xml/partner/country").j().toUpperCase();
         } catch(NullPointerException e) { }

         final JsonElement subscriberLoginObject =
                 walkPath(jsonElement, "xml/subscriber/login");
         final JsonObject subscriberLogin =
                 subscriberLoginObject.h();

         final JsonElement errorRaw =
                 subscriberLogin.l("error");

         final com.tellevel.mobile.auth.api.v2.response.Error error =
                 errorRaw == null ? null
                                  : context.deserialize(errorRaw, com.tellevel.mobile.auth.api.v2.response.Error.class);


         // The error code is checked before "success", so an error response never reaches the
         // structure check. Unless ApiErrorException is a JsonParseException, deserialize rewraps
         // it and callers see it as the cause.
         if (error != null && error.code != 0) {
            log.o("Found subscriber error");
            throw new ApiErrorException(error.code, error.message, "login");
         }

         if (subscriberLogin.n("success") == false) {
            log.i("Unexpected response structure");
            throw new JsonParseException("Unexpected json: missing subscriber");
         }

         // The fields come from xml/session; subscriberLogin only decides between error and
         // success.
         Subscriber subscriber = new Subscriber(
                 session.k("guid").j(),
                 session.k("subscriber_username").j(),
                 session.k("subscriber_first_name").j(),
                 session.k("subscriber_last_name").j(),
                 session.k("subscriber_badge_id").j(),
                 session.k("partner_id").j(),
                 session.k("partner_name").j(),
                 country);

         return new Login(subscriber);
      }
   }

   public static class LoginSessionDeserializer extends SafeDeserializer<LoginSession> {
      @Override
      public LoginSession parse(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
         // All five paths are read unconditionally, and both ids pass through
         // PathPatterns.normalizeId.
         final JsonObject user =
                 walkPath(jsonElement, "data/user").h();
         final JsonObject userAttributes =
                 walkPath(jsonElement, "data/user/attributes").h();

         final JsonObject agency =
                 walkPath(jsonElement, "data/agency").h();
         final JsonObject agencyAttributes =
                 walkPath(jsonElement, "data/agency/attributes").h();
         final JsonObject regionProperties =
                 walkPath(jsonElement, "data/regionProperties").h();

         Subscriber subscriber = new Subscriber(
                 PathPatterns.normalizeId(user.k("id").j()),
                 userAttributes.k("username").j(),
                 userAttributes.k("firstName").j(),
                 userAttributes.k("lastName").j(),
                 userAttributes.k("badgeNumber").j(),
                 PathPatterns.normalizeId(agency.k("id").j()),
                 agencyAttributes.k("name").j(),
                 agencyAttributes.k("countryCode").j());

         RegionProperties regionProperty = new RegionProperties(
                 regionProperties.k("ui_tracking_enabled").c());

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
                         "xml/profile/view/basic_info").h();

         final JsonObject partnerInfo =
                 walkPath(jsonElement,
                         "xml/profile/view/partner_info").h();

         // This response carries no country, so it is left empty.
         return new Subscriber(
                 basicInfo.k("guid").j(),
                 basicInfo.k("username").j(),
                 basicInfo.k("first_name").j(),
                 basicInfo.k("last_name").j(),
                 basicInfo.k("badge_id").j(),
                 partnerInfo.k("partner_id").j(),
                 partnerInfo.k("name").j(),
                 "");
      }
   }

}
