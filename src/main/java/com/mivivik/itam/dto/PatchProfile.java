/*
 * Holds one saved patch grid profile as plain properties and gives, through two enums, the
 * ColumnID each saved filter's imsprofilevalues row uses. Each enum constant carries a fixed ID
 * read with getColumnId. Both enums have the same constant names, so a filter keeps its name
 * across page types and only its ID differs.
 */
package com.mivivik.itam.dto;

/**
 * A custom profile of the patch scan or patch deploy grid: the grid's filters saved under a name
 * for a site (imsprofilemaster, TableID 43 scan and 44 deploy) with one imsprofilevalues row a
 * filter, its ColumnID given by the enums below.
 */
public class PatchProfile {

	/** The imsprofilevalues columns of a patch deploy profile. */
	public enum PATCH_DEPLOY_COLUMNIDS {
		/**
		 * Deploy IDs run 441 to 451 in declaration order, so here the ID equals ordinal() plus
		 * 441.
		 */
		PATCH_PAGE_TYPE(441), PATCH_TYPE_VALUE(442), ACCESS_TYPE(443), PATCH_CREATED_BY(444), PATCH_TYPE(445), SCAN_TIME(446), TIME_SCALE(447), ERROR_DESCRIPTION(448),
		SEARCH_FILTER(449), SEARCH_FILTER_VALUE(450), CRITERIA(451);

		private final int columnId;

		PATCH_DEPLOY_COLUMNIDS(int columnId) {
			this.columnId = columnId;
		}

		public int getColumnId() {
			return columnId;
		}
	}

	/** The imsprofilevalues columns of a patch scan profile. */
	public enum PATCH_SUMMARY_COLUMNIDS {
		/**
		 * Scan IDs are 431 to 440 for the first ten constants and 430 for CRITERIA, so ordinal
		 * order differs from ID order; read IDs with getColumnId, not by position.
		 */
		PATCH_PAGE_TYPE(431), PATCH_TYPE_VALUE(432), ACCESS_TYPE(433), PATCH_CREATED_BY(434), PATCH_TYPE(435), SCAN_TIME(436), TIME_SCALE(437), ERROR_DESCRIPTION(438),
		SEARCH_FILTER(439), SEARCH_FILTER_VALUE(440), CRITERIA(430);

		private final int columnId;

		PATCH_SUMMARY_COLUMNIDS(int columnId) {
			this.columnId = columnId;
		}

		public int getColumnId() {
			return columnId;
		}
	}

	/**
	 * profileId and siteId start at 0 rather than null, so their getters return null only after a
	 * setter passes null.
	 */
	private Integer profileId = 0;
	private String profileName;
	private Integer siteId = 0;
	/** scan or patchDeploy */
	private String pageType;
	/** WinPatch or LinPatch */
	private String type;
	/** osPatches or thirdPartyPatches */
	private String patchType1;
	/** 0 shared, 1 the creator's own */
	private String accessType = "0";
	/**
	 * These fields start null and are stored exactly as the setters receive them, with no parsing
	 * or checks.
	 */
	private String createdBy;
	private String scanTime;
	private String timeScale;
	private String errorDescription;
	private String searchFilter;
	private String searchFilterValue;
	private String criteriaArr;

	public Integer getProfileId() {
		return profileId;
	}

	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPatchType1() {
		return patchType1;
	}

	public void setPatchType1(String patchType1) {
		this.patchType1 = patchType1;
	}

	public String getAccessType() {
		return accessType;
	}

	/**
	 * No check is made, so accessType can hold values other than 0 or 1.
	 */
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getScanTime() {
		return scanTime;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public String getTimeScale() {
		return timeScale;
	}

	public void setTimeScale(String timeScale) {
		this.timeScale = timeScale;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	public String getSearchFilterValue() {
		return searchFilterValue;
	}

	public void setSearchFilterValue(String searchFilterValue) {
		this.searchFilterValue = searchFilterValue;
	}

	public String getCriteriaArr() {
		return criteriaArr;
	}

	public void setCriteriaArr(String criteriaArr) {
		this.criteriaArr = criteriaArr;
	}
}
