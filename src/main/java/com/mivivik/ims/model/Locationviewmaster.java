package com.mivivik.ims.model;

/**
 * A location of the location (OU) tree (locationviewmaster), its ID the location and the tree's root.
 */
public class Locationviewmaster {

	/** The key of a location: its ID and the root of its tree. */
	public static class LocationviewmasterId {
		private final int locationId;
		private final int rootId;

		public LocationviewmasterId(int locationId, int rootId) {
			this.locationId = locationId;
			this.rootId = rootId;
		}

		public int getLocationId() {
			return locationId;
		}

		public int getRootId() {
			return rootId;
		}
	}

	private final LocationviewmasterId id;
	private final String locationName;

	public Locationviewmaster(LocationviewmasterId id, String locationName) {
		this.id = id;
		this.locationName = locationName;
	}

	public LocationviewmasterId getId() {
		return id;
	}

	public String getLocationName() {
		return locationName;
	}
}
