package Util;

/**
 * One McAfee ePO profile due for collection, as InventoryDb.getInventoryNodes reads it from
 * mcafeeconfig_master.
 */
public class ProfileDetails {

	private String profileId;

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
