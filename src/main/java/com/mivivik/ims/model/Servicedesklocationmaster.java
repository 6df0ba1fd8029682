package com.mivivik.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of servicedesklocationmaster, as the service desk's HQL names it. */
@Entity
@Table(name = "servicedesklocationmaster")
public class Servicedesklocationmaster {

	@Id
	@Column(name = "LocationID")
	private Integer locationId;

	@Column(name = "LocationName")
	private String locationName;

}
