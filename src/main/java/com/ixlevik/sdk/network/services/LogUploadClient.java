/*
 * Builds and sends log-file uploads as multipart POSTs, then checks the server's reply. uploadLog
 * reads a LogUploadRequestParams and picks the media type from the file extension. It wraps the
 * bytes or the file in a form part and routes the secret to the Cookie or Authorization header
 * according to the auth type. It returns the Call unexecuted, so the caller runs it and hands the
 * resulting Response to checkResponse, which returns true on success or throws ResponseError.
 */
package com.ixlevik.sdk.network.services;

import com.ixlevik.sdk.api.error.ResponseError;
import com.ixlevik.sdk.network.model.LogUploadRequestParams;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import location.LocationProvider;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Part;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import app.util.FileUtils;

public class LogUploadClient {
	public final Logger log = LoggerFactory.getLogger("com.ixlevik.sdk.network.services.a");
	public final LogUploadApi api;

	public interface LogUploadApi {
		 @Multipart
		 @POST("/api/v1/agencies/{agencyId}/devices/{deviceId}/deviceModel/{deviceModel}/logs/{logVariant}")
		 Call<ResponseBody> uploadLogs(
		 	@Header("Cookie") final String cookie,
			@Header("Authorization") final String serial,
			@Path("agencyId") final String agencyId,
			@Path("deviceId") final String deviceId,
			@Path("deviceModel") final String deviceModel,
			@Path("logVariant") final String logVariant,
			@Part final MultipartBody.Part body
		 );
	}

	public LogUploadClient(final LocationProvider clientProvider) {
		// The API implementation is obtained once here and shared by every uploadLog call.
		api = clientProvider.create(LogUploadApi.class, null);
	}

	public final Call<ResponseBody> uploadLog(final LogUploadRequestParams params) {
		MediaType logMediaType = MediaType.get("text/plain");
		final File logFile = params.logFile;
		if (logFile != null) {
			// The extension is compared with its leading dot, so "trace.gz" maps to gzip, while an
			// unknown or missing extension keeps text/plain; the type is taken from logFile even
			// when logBytes is also set.
			final String extension = FileUtils.splitFileName(logFile)[1];
			/* At this point, these are the two types of compression we use */
			if (extension.equals(".gz")) {
				logMediaType = MediaType.get("application/x-gzip");
			} else if (extension.equals(".zip")) {
				logMediaType = MediaType.get("application/zip");
			}
		}
		RequestBody requestBody;
		// In-memory bytes win over the file when both are set, so the upload then carries the
		// bytes under a media type derived from the file.
		if (params.logBytes != null) {
			requestBody = RequestBody.Companion.create(params.logBytes, logMediaType);
		} else {
			requestBody = RequestBody.Companion.create(params.logFile, logMediaType);
		}

		// The multipart field is always named "log"; its filename comes from logFileName, which
		// Builder.log(File) fills from the file's own name.
		final MultipartBody.Part part = MultipartBody.Part.createFormData(
			"log",
			params.logFileName,
			requestBody
		);

		// Retrofit omits a header whose value is null, so each request sends at most one of Cookie
		// or Authorization.
		String cookie = null;
		String serial = null;
		if (params.logAuthType == LogUploadRequestParams.LogAuthType.COOKIE) {
			cookie = params.logAuthSecret;
		} else if (params.logAuthType == LogUploadRequestParams.LogAuthType.OAUTH || params.logAuthType == LogUploadRequestParams.LogAuthType.SERIAL) {
			// SERIAL secrets already carry the "Bearer " prefix, added when the params were built;
			// OAUTH secrets are sent as given.
			serial = params.logAuthSecret;
		}

		return api.uploadLogs(
			cookie,
			serial,
			params.agencyId,
			params.deviceId,
			params.deviceModelString,
			params.logVariant.toString(),
			part
		);
	}

	public final boolean checkResponse(final Response<ResponseBody> response) throws ResponseError {
		// The HTTP code is read up front so it can be put into the ResponseError.
		final int errorCode = response.raw().code();
		if (!response.isSuccessful()) {
			// The body is logged only when its length is known and positive; a length of -1
			// (unknown) is skipped, and reading it with string() consumes it.
			if (response.errorBody() != null && response.errorBody().contentLength() > 0) {
				try {
					log.warn("log upload error body: " + response.errorBody().string());
				} catch (IOException ex) {
					log.warn(ex.getMessage(), ex);
				}
			}
			throw new ResponseError(errorCode, response.raw().message());
		} else {
			return true;
		}
	}
}
