package com.mivivik.itsm.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of sd_categorymaster, as the service desk's HQL names it. */
@Entity
@Table(name = "sd_categorymaster")
public class SdCategorymaster {

	@Id
	@Column(name = "CategoryID")
	private Integer categoryId;

	@Column(name = "CategoryName")
	private String categoryName;

}
