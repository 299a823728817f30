package com.ixlevik.sdk.network.model;

import com.ixlevik.sdk.model.UploadInitData;

import com.google.gson.annotations.SerializedName;

/**
 * The schema that we receive the upload init response from the server in.
 */
public class UploadInitRespParser {
	public class OwnerTid {
		@SerializedName("id")
		public String serverEvidenceId;
	}

	public class Parts {
		@SerializedName("min_size")
		public int minBlockSize;
	}

	/**
	 * Unique identifier for this upload request/session
	 */
	@SerializedName("id")
	public String requestId;

	@SerializedName("owner_tid")
	public OwnerTid ownerTid;

	public Parts parts;

	/**
	 * Expects owner_tid and parts in the response; if either is absent this throws
	 * NullPointerException.
	 */
	public UploadInitData toUploadInitData() {
		return new UploadInitData(requestId, ownerTid.serverEvidenceId, parts.minBlockSize);
	}
}
