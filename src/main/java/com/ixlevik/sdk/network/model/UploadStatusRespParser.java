package com.ixlevik.sdk.network.model;

import com.ixlevik.sdk.model.UploadStatus;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The schema that we receive upload status from the server in.
 */
public class UploadStatusRespParser {
	public class Part {
		@SerializedName("status")
		public String blockStatus;

		/**
		 * Zero-based block number
		 */
		public int number;
	}

	public class Parts {
		@SerializedName("min_size")
		public int minSize;

		@SerializedName("part")
		public List<Part> partList;

		/**
		 * Get the last index in the block list whose upload has completed or -1 if no blocks uploaded
		 *
		 * @return index in the block list
		 */
		public int getLastUploadBlock() {
			// Calculate by traversing partList
			// Not uploaded blocks indicate that the previous block index is the last uploaded block
			// where no blocks uploaded is -1
			int lastUploadBlock = -1;

			if (partList != null && !partList.isEmpty()) {
				for (int index = 0; index < partList.size(); ++index) {
					Part part = partList.get(index);
					// The scan stops at the first null entry or at one whose number differs from
					// its position, so parts numbered 0, 1, 3 give at most 1.
					if (part == null || part.number != index) {
						break;
					}

					// Only these three statuses count as uploaded; any other value, including
					// null, ends the scan. E.g. completed, acked_completed, pending gives 1.
					boolean uploadStatus = part.blockStatus != null && (part.blockStatus.equals("ingest_completed") || part.blockStatus.equals("completed") || part.blockStatus.equals("acked_completed"));
					if (uploadStatus) {
						lastUploadBlock = part.number;
					} else {
						break;
					}
				}
			}

			return lastUploadBlock;
		}
	}

	public String id;  // json rec ID
	@SerializedName("status")
	public String uploadStatus;  // json evidence status
	public Parts parts;

	public UploadStatus toUploadStatus() {
		UploadStatus.ServerUploadStatusName serverUploadStatusName = UploadStatus.ServerUploadStatusName.fromServerString(uploadStatus);
		// A response without parts throws NullPointerException here.
		return new UploadStatus(parts.getLastUploadBlock(), parts.minSize, serverUploadStatusName);
	}
}
