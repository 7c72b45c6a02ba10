/*
 * Turns calls on one shared EFHTTPClient into typed Response results for login, bootstrap, school
 * context, course structure, progress, enrollment, tracking, credit info, domain lookup and a
 * reachability ping. Most methods send one request, read the status with
 * httpClient.getLastResponseCode() and map it to a ResultCode: 200 parses the body, 403 posts
 * AccessFailure.SHARED on the Otto bus and gives ACCESS_DENIED, 0 gives UNKNOWN_HOST, and other
 * codes give UNKNOWN_ERROR. The synchronized methods share the instance lock, so a request and its
 * status read are not split by another call. Login chains postLogin, lookupDomain and the host
 * names held in RemotePathResolver, while sendForgotPassword uses its own DefaultHttpClient
 * instead of the shared client.
 */
package com.ef.efekta.services;

import android.net.Uri;
import android.util.Log;

import com.ef.efekta.model.Bootstrap;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.CreditInfo;
import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.model.LookupDomain;
import com.ef.efekta.model.Ping;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.parsehelpers.EFJsonParser;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.ActivityProgressBatch;
import com.ef.efekta.model.scoring.LevelProgress;
import com.ef.efekta.model.tracking.TrackingClient;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.util.CookieHelper;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DefaultEfWebService implements EfWebService {

	private static final String logTag = DefaultEfWebService.class.getName();
	/**
	 * Shared by every request here; its cookie store holds the session and its last response code
	 * is read right after each call.
	 */
	private final EFHTTPClient httpClient;
	/**
	 * Receives AccessFailure.SHARED whenever a mapped call sees HTTP 403.
	 */
	private Bus bus;

	/**
	 * Levels of the course tree from COURSE down to ACTIVITY, with UNKNOWN listed first.
	 */
	public enum NodeType {
		UNKNOWN,
		COURSE,
		LEVEL,
		UNIT,
		LESSON,
		STEP,
		ACTIVITY

	}

 

	/**
	 * Package-private, so instances are built inside this package; both arguments are stored as
	 * given, with no null check.
	 */
	DefaultEfWebService(EFHTTPClient efHttpClient, Bus bus) {
		httpClient = efHttpClient;
		this.bus = bus;
	}

	/**
	 * Reads straight from the shared client's cookie store, the same store that postLogin clears
	 * before each login.
	 */
	public List<Cookie> getCookieStore() {
		return httpClient.getCookieStore().getCookies();
	}

	public void addCookie(Cookie cookie) {
		httpClient.getCookieStore().addCookie(cookie);
	}

     /**
      * Empties the shared store, so requests sent after this carry no session cookies until a new
      * login.
      */
     public void clearCookie()
     {
       httpClient.getCookieStore().clear();
     }
     
   /**
    * Maps the body text rather than the status code: null gives FAILED, "success" gives OK,
    * "invalid" gives INVALID_ACCOUNT, "can't resolve host" gives UNKNOWN_HOST, and any other text
    * also gives INVALID_ACCOUNT. It is only called from login, which already holds the same lock,
    * so the reentrant lock lets it run.
    */
   private synchronized Response<Void> postLogin(RequestParams requestParams)
   {
     //clear all cookies
     httpClient.clearCookies();
     
     // Sent through securePost as a form post, with the cookie store just cleared so no earlier
     // session goes along.
     String json = httpClient.securePost("login/handler.ashx", requestParams, "application/x-www-form-urlencoded");

     Response<Void> response;
     if (json == null)
     {
       response = new Response<Void>(null, ResultCode.FAILED);
     }
     else if (json.equals("success"))
     {
       response = new Response<Void>(null, ResultCode.OK);
     }
     else if (json.equals("invalid"))
     {
       response = new Response<Void>(null, ResultCode.INVALID_ACCOUNT);
     }
     else if(json.equals("can't resolve host"))
     {
       response = new Response<Void>(null, ResultCode.UNKNOWN_HOST);
     }
     else
     {
       response = new Response<Void>(null, ResultCode.INVALID_ACCOUNT);
     }
     return response;
   }
   
   
	/**
	 * Logs in once, asks lookupDomain which hosts the account belongs to, and logs in a second
	 * time on those hosts when they differ. For example, if the secure base URL after the first
	 * login differs from the https value returned by the lookup, both host names are replaced and
	 * the login is posted again. The same requestParams object is reused for both posts.
	 */
	@Override
	public synchronized Response<Void> login(String username, String password, String lng) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("username", username);
		requestParams.put("password", password);
		requestParams.put("noredirect", "1");
		requestParams.put("plogin", "1");
		requestParams.put("realm", "mobile");
		requestParams.put("lng", lng);
    
    //reset hostname for login
    RemotePathResolver.resetHostname();
    
    // The host name was reset just before this call, so the first attempt always starts from the
    // resolver's reset state.
    Response<Void> first_loginResponse = postLogin(requestParams);
    
    EFLogger.d("CNPartition", "firstLogin result code: " + first_loginResponse.getResultCode());
		
		Response<Void> finalLoginResponse;
		
		// Only a successful first login goes on to the domain lookup; FAILED, INVALID_ACCOUNT or
		// UNKNOWN_HOST are returned as they are.
		if (first_loginResponse.getResultCode() == ResultCode.OK)
		{
      // Captured after the first login so it can be compared with the study URL that the lookup
      // reports.
      String firstLoginUrl = RemotePathResolver.getBaseSecureUrl();
      
      EFLogger.d("CNPartition", "firstLoginUrl: " + firstLoginUrl);
      
      // lookupDomain sends the et_ds cookie value; because postLogin cleared the store first, only
      // cookies received from this login can be sent.
      Response<LookupDomain> lookupDomainResponse = lookupDomain();
      
      // A failed lookup fails the whole login with the lookup's own code, even though the first
      // post returned OK.
      if(lookupDomainResponse.getResultCode() != ResultCode.OK)
      {
        finalLoginResponse = new Response<Void>(null, lookupDomainResponse.getResultCode());
        return finalLoginResponse;
      }
      
      // getHttp is used as the login address and getHttps as the study address.
      String theRealLoginUrl = lookupDomainResponse.getData().getHttp();
      String theRealStudyUrl = lookupDomainResponse.getData().getHttps();
      
      // A plain string equality test, so any textual difference, such as a trailing slash, leads
      // to the second login.
      if(firstLoginUrl.equals(theRealStudyUrl))
      {
        finalLoginResponse = first_loginResponse;
      }
      else
      {
        EFLogger.d("CNPartition", "firstLoginUrl not equal theRealLoginUrl, so save theRealLoginUrl and theRealStudyUrl, then login again with theRealLoginUrl");

        // Only the host part of each URL is kept, since the resolver is given host names.
        String loginDomain = Uri.parse(theRealLoginUrl).getHost();
        String studyDomain = Uri.parse(theRealStudyUrl).getHost();
        
        // Both hosts are stored before the second post; postLogin clears the cookies from the
        // first login once more.
        RemotePathResolver.setHostname(loginDomain);
        RemotePathResolver.setSecureHostname(studyDomain);
        
        finalLoginResponse = postLogin(requestParams);
        
        // When the second login fails, its code is returned and the hosts set above stay in place;
        // cookie copying runs only on success.
        if(finalLoginResponse.getResultCode() == ResultCode.OK)
        {
          EFLogger.d("CNPartition", "login again result code: " + finalLoginResponse.getResultCode());
          
          // Each dumpCookies call logs the store with the given label, bracketing the copy and the
          // language step so the changes can be compared in the log.
          CookieHelper.dumpCookies("before copy cookies from loginDomain to studyDomain");
          CookieHelper.copyCookiesByDomain(studyDomain, loginDomain);
          CookieHelper.dumpCookies("after copy cookies from loginDomain to studyDomain");
          CookieHelper.dumpCookies("before use current language");
          CookieHelper.useCurrentLanguage();
          CookieHelper.dumpCookies("after use current language");

          // Logs both base URLs as one line, for example "BaseUrl: <base>|BaseSecureUrl:
          // <secure>".
          String currentDomain = String.format("BaseUrl: %s|BaseSecureUrl: %s", RemotePathResolver.getBaseUrl(), RemotePathResolver.getBaseSecureUrl());
          EFLogger.d("CNPartition", "Complete!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
          EFLogger.d("CNPartition", "Current domain is " + currentDomain);
        }
      }
		}
		else
		{
      finalLoginResponse = first_loginResponse;
		}
		
		return finalLoginResponse;
	}

   /**
    * Sends a GET with no parameters and parses the body with Gson; it has no 403 branch, so a 403
    * falls to UNKNOWN_ERROR and nothing is posted on the bus.
    */
   @Override
   public synchronized Response<CreditInfo> loadCreditInfo()
   {
       RequestParams requestParams = new RequestParams();
       String result = httpClient.get("school/evc/Lite/LoadCreditInfo", requestParams);
       // Every call reads the status from getLastResponseCode right after its request; the calls
       // are synchronized, so no other request on the shared client comes in between.
       int responseCode = httpClient.getLastResponseCode();

       Response<CreditInfo> response;

       switch (responseCode)
       {
           case HttpURLConnection.HTTP_OK:
               try
               {
                   Gson gson = new Gson();
                   CreditInfo creditInfo = gson.fromJson(result, CreditInfo.class);
                   response = new Response<CreditInfo>(creditInfo, ResultCode.OK);
               }
               catch (Exception e)
               {
                   EFLogger.w(logTag, "Failed to parse data. Response code " +
                           responseCode + " json = " + result);
                   response = new Response<CreditInfo>(null, ResultCode.PARSE_FAILED);
               }
               break;
           // A status of 0 is reported as UNKNOWN_HOST, the same as in the other status switches.
           case 0:
               response = new Response<CreditInfo>(null, ResultCode.UNKNOWN_HOST);
               break;
           default:
               EFLogger.w(logTag, "Unknown response code: responseCode = " +
                       responseCode + " json = " + result);
               response = new Response<CreditInfo>(null, ResultCode.UNKNOWN_ERROR);
               break;
       }
       return response;
   }

	/**
	 * Posts a school query with q fixed to the bootstrap query and c built from the arguments plus
	 * the fixed platform. For example, cultureCode "en", version "1.2" and product "app" give
	 * "culturecode=en|clientversion=1.2|product=app|platform=android".
	 */
	@Override
	public synchronized Response<Bootstrap> getBootstrap(String cultureCode, String version, String product) {

		String platform = "android";

		String format = "culturecode=%s|clientversion=%s|product=%s|platform=%s";
		String c = String.format(format, cultureCode, version, product, platform);
		String q = "mobile_bootstrap_v2!current";
		RequestParams requestParams = new RequestParams();
		requestParams.put("q", q);
		requestParams.put("c", c);

		String result = httpClient.post("services/school/query", requestParams,
				"application/x-www-form-urlencoded");
		int responseCode = httpClient.getLastResponseCode();

		// An empty JSON array is forced to status 800, which no case matches, so the default
		// branch logs it and returns UNKNOWN_ERROR even though the server answered 200.
		if ("[]".equals(result)) {
			Log.e(logTag, "Got empty array from bootsrap");
			responseCode = 800;
		}

		Response<Bootstrap> response;

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				Gson gson = new Gson();
				Bootstrap[] bootstraps = gson.fromJson(result, Bootstrap[].class);
				// Only the first element of the returned array is used; any others are ignored.
				if (bootstraps.length > 0) {
					Bootstrap bootstrap = bootstraps[0];
					if (bootstrap != null) {
						response = new Response<Bootstrap>(bootstrap, ResultCode.OK);
					} else {
						// A null first element is reported as FAILED, with the null passed along
						// as the data.
						response = new Response<Bootstrap>(bootstrap, ResultCode.FAILED);
					}
				} else {
					EFLogger.w(logTag, "Empty array of bootstraps" + responseCode + " json = "
							+ result);
					response = new Response<Bootstrap>(null, ResultCode.FAILED);
				}
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				// Posting on the bus lets subscribers react to the denied access before the caller
				// sees ACCESS_DENIED.
				bus.post(AccessFailure.SHARED);
				response = new Response<Bootstrap>(null, ResultCode.ACCESS_DENIED);
				break;
			case 0:
				response = new Response<Bootstrap>(null, ResultCode.UNKNOWN_HOST);
				break;
			default:
				EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode
						+ " json = " + result);
				response = new Response<Bootstrap>(null, ResultCode.UNKNOWN_ERROR);
				break;
		}
		return response;
	}

	/**
	 * Fetches the current enrollment, user and enrollment course, level and unit in one query. The
	 * caller passes the hash it got last time; if the trimmed body hashes the same, parsing is
	 * skipped and HASH_NOT_CHANGED is returned with that hash.
	 */
	@Override
	public synchronized Response<SchoolContext> fetchContext(int existingHash) {

		EFLogger.d(logTag, "fetchContext");

		String q = "school_context!current.currentEnrollment,.user,"
				+ ".enrollments.course,.enrollments.level,.enrollments.unit";

		RequestParams requestParams = new RequestParams();
		requestParams.put("q", q);

		String result = httpClient.post("services/school/query", requestParams,
				"application/x-www-form-urlencoded");

		int responseCode = httpClient.getLastResponseCode();

		Response<SchoolContext> response;

		if (responseCode == HttpURLConnection.HTTP_OK) {
			// the hash ignores the serverTime field
			String trimmed = result.replaceFirst("\"serverTime\":[[a-f][0-9]]*,", "");

			// The hash is taken from the trimmed text and returned with both OK and
			// HASH_NOT_CHANGED, so the caller can pass it back next time; a FAILED result carries
			// no hash.
			int resultsHash = trimmed.hashCode();

			if (resultsHash == existingHash) {
				response = new Response<SchoolContext>(null, ResultCode.HASH_NOT_CHANGED,
						resultsHash);
			} else {
				// The parser gets the original body, serverTime included; only the hash works on
				// the trimmed text.
				SchoolContext context = EFJsonParser.getInstance().parseSchoolContext(result);
				if (context != null) {
					response = new Response<SchoolContext>(context, ResultCode.OK, resultsHash);
				} else {
					response = new Response<SchoolContext>(context, ResultCode.FAILED);
				}
			}
		} else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			bus.post(AccessFailure.SHARED);
			response = new Response<SchoolContext>(null, ResultCode.ACCESS_DENIED);
		} else if (responseCode == 0) {
			response = new Response<SchoolContext>(null, ResultCode.UNKNOWN_HOST);
		} else if (httpClient.connectionFailed() || httpClient.timedOut()) {
			response = new Response<SchoolContext>(null, ResultCode.CONNECTION_PROBLEM);
		} else {
			EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode + " json = "
					+ result);
			response = new Response<SchoolContext>(null, ResultCode.UNKNOWN_ERROR);
		}
		return response;
	}

	/**
	 * Requests progress for one level, four child levels deep, with the context string for the
	 * context's culture code. For example, courseId "c1" and levelId "l2" give
	 * "merged_progress!level;c1_l2.children.children.children.children".
	 */
	@Override
	public synchronized Response<LevelProgress> pullLevelProgress(String courseId, String levelId,
			SchoolContext context, int previousHash) {

		String q = String
				.format("merged_progress!level;%s_%s.children.children.children.children",
						courseId, levelId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("q", q);

		String c = context.stringForQuery(context.getCultureCode());

		requestParams.put("c", c);

		String result = httpClient.post("services/school/query", requestParams,
				"application/x-www-form-urlencoded");

		int responseCode = httpClient.getLastResponseCode();

		Response<LevelProgress> response;

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// Unlike fetchContext, the whole body is hashed, so any change in it, including a
				// time value, counts as new data.
				int resultsHash = result.hashCode();
				if (resultsHash == previousHash) {
					response = new Response<LevelProgress>(null, ResultCode.HASH_NOT_CHANGED,
							resultsHash);
					// The break skips parsing when the hash matches; the caller keeps the progress
					// it already has.
					break;
				}
				LevelProgress value = EFJsonParser.getInstance()
						.parseLevelProgress(new StringReader(result));

				if (value != null) {
					response = new Response<LevelProgress>(value, ResultCode.OK, resultsHash);
				} else {
					EFLogger.w(logTag, "Parse failed when response code was " + responseCode);
					response = new Response<LevelProgress>(null, ResultCode.PARSE_FAILED);
				}
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				bus.post(AccessFailure.SHARED);
				response = new Response<LevelProgress>(null, ResultCode.ACCESS_DENIED);
				break;
			case 0:
				response = new Response<LevelProgress>(null, ResultCode.UNKNOWN_HOST);
				break;
			default:
				EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode
						+ " json = " + result);
				response = new Response<LevelProgress>(null, ResultCode.UNKNOWN_ERROR);
				break;
		}
		return response;
	}

	/**
	 * Wraps the given scores in one ActivityProgressBatch and posts it as JSON; any exception
	 * while building or sending is caught and returned as UNKNOWN_ERROR.
	 */
	@Override
	public synchronized Response<Void> pushProgress(SchoolContext context, ActivityProgress... progresses) {
		ActivityProgressBatch activityProgressBatch = new ActivityProgressBatch(progresses);

		// Only fields marked with Gson's @Expose annotation are written to the JSON.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String json = gson.toJson(activityProgressBatch);

		Response<Void> response;
		try {
			// The doubled percent sign yields a literal "%7C", the URL encoding of "|". For
			// example, partner code "abc" gives "...?c=partnerCode=abc%7C".
			String uri = String.format(
					"services/school/action/progress/BatchSubmitActivityScore?c=partnerCode=%s%%7C",
					context.getPartnerCode());
			StringEntity jsonEntity = new StringEntity(json);

			EFLogger.d(logTag, "Will send serialized batch of progresses = " + json);

			jsonEntity.setContentType("application/json");

			String result = httpClient
					.post(uri, jsonEntity, "application/json");
			EFLogger.e(logTag, "" + result);
			int responseCode = httpClient.getLastResponseCode();

			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					response = new Response<Void>(null, ResultCode.OK);
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					bus.post(AccessFailure.SHARED);
					response = new Response<Void>(null, ResultCode.ACCESS_DENIED);
					break;
				case 0:
					response = new Response<Void>(null, ResultCode.UNKNOWN_HOST);
					break;
				default:
					EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode
							+ " json = " + result);
					response = new Response<Void>(null, ResultCode.UNKNOWN_ERROR);
					break;
			}

		} catch (Exception e) {
			EFLogger.w(logTag, "Exception when trying to push score", e);
			response = new Response<Void>(null, ResultCode.UNKNOWN_ERROR);
		}
		return response;
	}

	/**
	 * Serializes the whole TrackingClient with Gson and posts it as UTF-8 JSON; failures are
	 * caught and returned as UNKNOWN_ERROR.
	 */
	@Override
	public synchronized Response<Void> pushTrackingData(SchoolContext context, TrackingClient client) {
		Response<Void> response;
		EFLogger.d(logTag, "Will send serialized batch of tracking data = " + client);

		Gson gson = new Gson();

		String json = gson.toJson(client);

		try {

			// The whole context string, pipes and equals signs included, is URL-encoded so it
			// travels as the single value of c.
			String encodedContext = URLEncoder.encode(context.stringForQuery(context.getCultureCode()),
					"utf-8");

			String uri = String.format("track/mobiletrackhandler.ashx?c=%s", encodedContext);

			StringEntity jsonEntity = new StringEntity(json, "utf-8");
			String result = httpClient
					.post(uri, jsonEntity, "application/json; charset=utf-8");

			EFLogger.e(logTag, result);

			int responseCode = httpClient.getLastResponseCode();

			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					response = new Response<Void>(null, ResultCode.OK);
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					bus.post(AccessFailure.SHARED);
					response = new Response<Void>(null, ResultCode.ACCESS_DENIED);
					break;
				case 0:
					response = new Response<Void>(null, ResultCode.UNKNOWN_HOST);
					break;
				default:
					EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode
							+ " json = " + result);
					response = new Response<Void>(null, ResultCode.UNKNOWN_ERROR);
					break;
			}

		} catch (Exception e) {
			EFLogger.w(logTag, "Exception when trying to push tracking data", e);
			response = new Response<Void>(null, ResultCode.UNKNOWN_ERROR);
		}

		return response;
	}

	/**
	 * Not synchronized itself; the helper it calls takes the instance lock.
	 */
	@Override
	public Response<String> loadJsonFileFromServerAbsolutePath(String absolutePath, String version) {

		RequestParams requestParams = new RequestParams();
		// The version is sent as a query parameter with the request.
		requestParams.put("version", version);

		return getJsonFromAbsolutePath(absolutePath, requestParams);

	}

	/**
	 * Returns the raw body on 200 without parsing it; isServerReachable reuses it for the ping.
	 */
	private synchronized Response<String> getJsonFromAbsolutePath(String absolutePath,
			RequestParams requestParams) {
		String result = httpClient.getWithAbsolutePath(absolutePath, requestParams);
		Response<String> response;
		EFLogger.d(logTag, "Using url" + absolutePath + " to call loadJsonFileFromServerAbsolutePath");

		int responseCode = httpClient.getLastResponseCode();

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				response = new Response<String>(result, ResultCode.OK);
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				bus.post(AccessFailure.SHARED);
				response = new Response<String>(null, ResultCode.ACCESS_DENIED);
				break;
			case 0:
				EFLogger.w(logTag, "Unknown response code: UNKNOWN_HOST responseCode = "
						+ responseCode);
				response = new Response<String>(null, ResultCode.UNKNOWN_HOST);
				break;
			default:
				EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode);
				response = new Response<String>(null, ResultCode.UNKNOWN_ERROR);
				break;
		}
		return response;
	}

   /**
    * Posts a JSON body with nodeType, node_id and withoutContentUpgrade set to true. The partner
    * code and site version go into c, joined by the encoded pipe "%7C".
    */
   @Override
   public synchronized Response<Void> pushCurrentEnrollment(int nodeType, String nodeID, SchoolContext context)
   {
       String uri = String.format("services/school/action/enrollment/enroll?c=partnerCode=%s%%7CsiteVersion=%s",
               context.getPartnerCode(), context.getSiteVersion());
       StringEntity jsonEntity = null;

       JSONObject jsonObject = new JSONObject();

       try
       {
           jsonObject.put("nodeType", nodeType);
           jsonObject.put("node_id", nodeID);
           jsonObject.put("withoutContentUpgrade", true);
           jsonEntity = new StringEntity(jsonObject.toString());

           jsonEntity.setContentType("application/json");

       }
       catch (Exception e)
       {
           e.printStackTrace();
       }

       String result = httpClient.post(uri, jsonEntity, "application/json");

       Response<Void> response;

       int responseCode = httpClient.getLastResponseCode();

       switch (responseCode)
       {
           case HttpURLConnection.HTTP_OK:
               response = new Response<Void>(null, ResultCode.OK);
               break;
           case HttpURLConnection.HTTP_FORBIDDEN:
               bus.post(AccessFailure.SHARED);
               response = new Response<Void>(null, ResultCode.ACCESS_DENIED);
               break;
           case 0:
               response = new Response<Void>(null, ResultCode.UNKNOWN_HOST);
               break;
           default:
               EFLogger.w(logTag, "Unknown response code: responseCode = " +
                       responseCode + " result = " + result);
               response = new Response<Void>(null, ResultCode.UNKNOWN_ERROR);
               break;
       }

       return response;
   }

	/**
	 * Asks for the course structure of the current enrollment's course type, with the country,
	 * partner, site version, culture and course version passed in c. For example, these could give
	 * "countrycode=X|partnercode=Y|siteversion=Z|culturecode=en|courseversion=3".
	 */
	@Override
	public synchronized Response<Course> getCourseStructureForCourseId(SchoolContext context,
			String courseVersion, String activeCultureCode) {

		String qFormat = "mobile_usercourse!%s";

		// Reads the current enrollment through get(), so the context must already hold an
		// enrollment.
		String q = String.format(qFormat, context.getCurrentEnrollment().get().getCourseEntityId()
				.getCourseTypeCode());

		RequestParams requestParams = new RequestParams();
		requestParams.put("q", q);

		String cFormat = "countrycode=%s|partnercode=%s|siteversion=%s|culturecode=%s|courseversion=%s";

		String c = String.format(cFormat, context.getCountryCode(), context.getPartnerCode(),
				context.getSiteVersion(), activeCultureCode, courseVersion);

		requestParams.put("c", c);

		String result = httpClient.post("services/school/query", requestParams,
				"application/x-www-form-urlencoded");

		int responseCode = httpClient.getLastResponseCode();

		Response<Course> response;

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// The body is parsed into a Gson tree first, and EFJsonParser builds the Course
				// from that tree.
				JsonParser parser = new JsonParser();
				JsonElement root = parser.parse(result);

				Course course = EFJsonParser.getInstance().parseCourse(root);
				if (course != null) {
					response = new Response<Course>(course, ResultCode.OK);
				} else {
					EFLogger.w(logTag, "Parse failed when response code was " + responseCode);
					response = new Response<Course>(null, ResultCode.PARSE_FAILED);
				}
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				bus.post(AccessFailure.SHARED);
				response = new Response<Course>(null, ResultCode.ACCESS_DENIED);
				break;
			case 0:
				response = new Response<Course>(null, ResultCode.UNKNOWN_HOST);
				break;
			default:
				EFLogger.w(logTag, "Unknown response code: responseCode = " + responseCode
						+ " json = " + result);
				response = new Response<Course>(null, ResultCode.UNKNOWN_ERROR);
				break;
		}
		return response;

	}

	/**
	 * Builds the context string with the requested target culture code instead of the context's
	 * own culture code.
	 */
	@Override
	public synchronized Response<List<EnrollableCourse>> getEnrollableCourseList(SchoolContext context,
			String targetCultureCode) {
		String q = "enrollable_courses!current.groups";

		RequestParams requestParams = new RequestParams();
		requestParams.put("q", q);

		String c = context.stringForQuery(targetCultureCode);
		requestParams.put("c", c);
		String result = httpClient.post("services/school/query", requestParams,
				"application/x-www-form-urlencoded");

		int responseCode = httpClient.getLastResponseCode();

		Response<List<EnrollableCourse>> response;

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				List<EnrollableCourse> enrollableCourses = EFJsonParser.getInstance()
						.parseEnrollableCourses(result);
				if (enrollableCourses != null) {
					response = new Response<List<EnrollableCourse>>(enrollableCourses, ResultCode.OK);
				} else {
					EFLogger.w(logTag, "Parse failed when response code was " + responseCode);
					response = new Response<List<EnrollableCourse>>(enrollableCourses,
							ResultCode.PARSE_FAILED);
				}
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				bus.post(AccessFailure.SHARED);
				response = new Response<List<EnrollableCourse>>(null, ResultCode.ACCESS_DENIED);
				break;
			case 0:
				response = new Response<List<EnrollableCourse>>(null, ResultCode.UNKNOWN_HOST);
				break;
			default:
				// Unlike the other switches, the default branch here logs nothing.
				response = new Response<List<EnrollableCourse>>(null, ResultCode.UNKNOWN_ERROR);
		}
		return response;
	}

	/**
	 * Generic post that tells apart only 200 and 403, so a status of 0 gives UNKNOWN_ERROR here
	 * rather than UNKNOWN_HOST.
	 */
	public synchronized Response<String> post(String path, HttpEntity body, String contentType) {
		String result = httpClient.post(path, body, contentType);
		Response<String> response;
		switch (httpClient.getLastResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				response = new Response<String>(result, ResultCode.OK);
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				bus.post(AccessFailure.SHARED);
				response = new Response<String>(null, ResultCode.ACCESS_DENIED);
				break;
			default:
				response = new Response<String>(null, ResultCode.UNKNOWN_ERROR);
				break;
		}
		return response;
	}

	/**
	 * Uses a new DefaultHttpClient, so the shared cookies are not sent and the instance lock is
	 * not taken. The handler URL can be overridden with the system property
	 * efekta.forgotPasswordUrl.
	 */
	@Override
	public Response<String> sendForgotPassword(String username)
	{
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		
		Response<String> response;
		
		String handlerURL = System.getProperty("efekta.forgotPasswordUrl",
				"https://secure.learning-portal.example/handlers/forgotpassword.ashx");
	    HttpPost httppost = new HttpPost(handlerURL);

	    try
		    {
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("pforgotpwd", "1"));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 
		        // Execute HTTP Post Request
		        HttpResponse responseHttp = httpclient.execute(httppost);
		        
		        switch (responseHttp.getStatusLine().getStatusCode()) {
					case HttpURLConnection.HTTP_OK:
						// Scanner.next returns only the first token of the body, split on
						// whitespace; a body "ok done" gives "ok".
						response = new Response<String>(new Scanner(responseHttp.getEntity().getContent()).next(), ResultCode.OK);
						break;
					case HttpURLConnection.HTTP_FORBIDDEN:
						bus.post(AccessFailure.SHARED);
						response = new Response<String>(null, ResultCode.ACCESS_DENIED);
						break;
					default:
						response = new Response<String>(null, ResultCode.UNKNOWN_ERROR);
						break;
				}
		    } 
	    	
	    catch (ClientProtocolException e) 
	    {
	    	response = new Response<String>(null, ResultCode.UNKNOWN_ERROR);
	    } 
	    catch (IOException e) 
	    {
	    	response = new Response<String>(null, ResultCode.UNKNOWN_ERROR);
	    }

    	return response;
	}

  /**
   * Returns true only when the ping file comes back OK and parses into a Ping whose getEf is not
   * null; any exception gives false.
   */
  @Override
  public boolean isServerReachable()
  {

    RequestParams requestParams = new RequestParams();
    // Built from the current base URL, so the ping goes to whichever host the last login stored.
    String absolutePath = String.format("%s%s", RemotePathResolver.getBaseUrl(), "/juno/MobileOffline/ping.json");

    try
    {

      Response<String> pingjson = getJsonFromAbsolutePath(absolutePath, requestParams);
      if (pingjson == null)
      {
        EFLogger.d("PING", " null returned");
        return false;
      }
      EFLogger.d("PING", pingjson.getData());
      if (pingjson.isOK())
      {
        Gson gson = new Gson();
        Ping pingobj = gson.fromJson(pingjson.getData(), Ping.class);
        if (pingobj.getEf() != null)
        {
          return true;
        }
      }
    } catch (Exception e)
    {
      EFLogger.d("PING", "failed exception");
      return false;
    }
    EFLogger.d("PING", "failed end");
    return false;
  }

   /**
    * Do a POST on GetDataStoreDomain.ashx directly to retrieve current domain.
    * @return LookupDomain contains different domain for login and studying
    */
  @Override
  public synchronized Response<LookupDomain> lookupDomain() {
    // The cookie value is appended to the path unencoded and posted with empty parameters. There
    // is no 403 branch, so a denied lookup becomes UNKNOWN_ERROR and nothing is posted on the bus.
    String cookie_et_ds = CookieHelper.getCookiesWithKey("et_ds");
    
    RequestParams requestParams = new RequestParams();
    
    EFLogger.d("CNPartition", "will lookup service by feeding: " + cookie_et_ds);

    String result = httpClient.post("_services/GetDataStoreDomain.ashx?ds=" + cookie_et_ds, requestParams, "application/x-www-form-urlencoded");

    int responseCode = httpClient.getLastResponseCode();

    EFLogger.d("CNPartition", "lookup service responseCode: " + responseCode + " | lookupDomainResponse: " + result);

    Response<LookupDomain> response;

    switch (responseCode) {
      case HttpURLConnection.HTTP_OK:
        try {
          Gson gson = new Gson();
          LookupDomain lookupDomain = gson.fromJson(result, LookupDomain.class);
          response = new Response<LookupDomain>(lookupDomain, ResultCode.OK);
        } catch (Exception e) {
          EFLogger.w(logTag, "Failed to parse data. Response code " +
                  responseCode + " json = " + result);
          response = new Response<LookupDomain>(null, ResultCode.PARSE_FAILED);
        }
        break;
      case 0:
        response = new Response<LookupDomain>(null, ResultCode.UNKNOWN_HOST);
        break;
      default:
        EFLogger.w(logTag, "Unknown response code: responseCode = " +
                responseCode + " json = " + result);
        response = new Response<LookupDomain>(null, ResultCode.UNKNOWN_ERROR);
        break;
    }

    return response;

  }
}
