package com.ixlevik.sdk.network.model;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Locale;

/**
 * Immutable parameters for one log upload. They are built through Builder, which can also copy an
 * existing instance to change single fields.
 */
public class LogUploadRequestParams {
	public static enum LogVariant {
		METRICS("metrics"),
		TRACE("trace"),
		UPLOAD_ONLY("uploadonly");

		private String val;
		LogVariant(String v){
			val = v;
		}

		@Override
		public String toString(){
			return val;
		}
	}

	public static enum DeviceModel {
		AXON_VIEW_ANDROID,
		AXON_CAPTURE_ANDROID,
		AXON_DEVICE_MANAGER_ANDROID,
		AXON_AIR_ANDROID,
		AXON_AWARE_ANDROID,
		TASER_SIGNAL_SIDEARM,
		TASER_SIGNAL_UNIT;

		/**
		 * Only ids 3, 4, 5, 12 and 15 are accepted, and any other id throws
		 * IllegalArgumentException. The two TASER_SIGNAL models are never returned here.
		 */
		public static DeviceModel fromAuthId(final int clientId) {
			switch (clientId) {
				case 3: return AXON_VIEW_ANDROID;
				case 4: return AXON_CAPTURE_ANDROID;
				case 5: return AXON_DEVICE_MANAGER_ANDROID;
				case 12: return AXON_AIR_ANDROID;
				case 15: return AXON_AWARE_ANDROID;
				default: throw new IllegalArgumentException("invalid auth client id");
			}
		}
	}

	public static enum LogAuthType {
		COOKIE,
		SERIAL,
		OAUTH,
	}

	public static class Builder {
		private File _logFile;
		private byte[] _logBytes;
		private String _logFileName;
		private String _agencyId;
		private String _deviceId;
		private DeviceModel _deviceModel;
		private LogAuthType _logAuthType;
		private String _logAuthSecret;
		private LogVariant _logVariant;

		public Builder(
			final String agencyId,
			final String deviceId,
			final DeviceModel deviceModel,
			final LogAuthType logAuthType,
			final String logAuthSecret
		) {
			_agencyId = agencyId;
			_deviceId = deviceId;
			_deviceModel = deviceModel;
			_logAuthType = logAuthType;
			_logAuthSecret = logAuthSecret;
			// New builders use the trace variant unless logVariant() overrides it.
			_logVariant = LogVariant.TRACE;
		}

		public Builder(final LogUploadRequestParams params) {
			_logFile = params.logFile;
			_logBytes = params.logBytes;
			_logFileName = params.logFileName;
			_agencyId = params.agencyId;
			_deviceId = params.deviceId;
			_deviceModel = params.deviceModel;
			_logAuthType = params.logAuthType;
			_logAuthSecret = params.logAuthSecret;
			_logVariant = params.logVariant;
		}

		/**
		 * Neither log() overload clears the source set by the other. When both are set, the upload
		 * sends the bytes, but the name comes from whichever call ran last.
		 */
		public Builder log(final File logFile) {
			_logFile = logFile;
			_logFileName = logFile.getName();
			return this;
		}

		public Builder log(final byte[] logBytes, final String logFileName) {
			_logBytes = logBytes;
			_logFileName = logFileName;
			return this;
		}

		public Builder logVariant(final LogVariant logVariant) {
			_logVariant = logVariant;
			return this;
		}

		public LogUploadRequestParams build() {
			return new LogUploadRequestParams(
				_logFile,
				_logBytes,
				_logFileName,
				_agencyId,
				_deviceId,
				_deviceModel,
				_logAuthType,
				_logAuthSecret,
				_logVariant
			);
		}
	}

	/**
	 * File to upload. When providing this, the file can reside on disk
	 * and does not have to be fully loaded into memory.
	 */
	public final File logFile;
	/**
	 * In-memory log contents. When using this, the name of the file will
	 * be set to the provided logFileName parameter
	 */
	public final byte[] logBytes;

	public final String logFileName;
	public final String agencyId;
	public final String deviceId;
	public final String deviceModelString;
	private final DeviceModel deviceModel;
	public final LogAuthType logAuthType;
	public final String logAuthSecret;
	public final LogVariant logVariant;

	private LogUploadRequestParams(
		final File logFile,
		final byte[] logBytes,
		final String logFileName,
		final String agencyId,
		final String deviceId,
		final DeviceModel deviceModel,
		final LogAuthType logAuthType,
		final String logAuthSecret,
		final LogVariant logVariant
	) {
		this.logFile = logFile;
		this.logBytes = logBytes;
		this.logFileName = logFileName;
		this.agencyId = agencyId;
		this.deviceId = deviceId;
		this.deviceModel = deviceModel;
		// Lowercased with Locale.US so the path segment does not depend on the device locale; e.g.
		// AXON_AIR_ANDROID becomes "axon_air_android". A null deviceModel throws
		// NullPointerException here.
		this.deviceModelString = deviceModel.name().toLowerCase(Locale.US);
		this.logAuthType = logAuthType;
		// Only SERIAL secrets are normalised. Null becomes an empty string, a value lacking the
		// "Bearer " prefix is combined with it through Intrinsics.stringPlus, and one that already has
		// it is kept. Other auth types keep the secret exactly as given, including null.
		if (logAuthType == LogAuthType.SERIAL) {
			if (logAuthSecret == null) {
				this.logAuthSecret = "";
			} else if (!logAuthSecret.startsWith("Bearer ")) {
				this.logAuthSecret = Intrinsics.stringPlus("Bearer ", logAuthSecret);
			} else {
				this.logAuthSecret = logAuthSecret;
			}
		} else {
			this.logAuthSecret = logAuthSecret;
		}
		this.logVariant = logVariant;
	}
}
