package com.mivivik.itsm.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of sd_subcategorymaster, as the service desk's HQL names it. */
@Entity
@Table(name = "sd_subcategorymaster")
public class SdSubcategorymaster {

	@Id
	@Column(name = "SubCategoryID")
	private Integer subCategoryId;

	@Column(name = "SubCategoryName")
	private String subCategoryName;

}
