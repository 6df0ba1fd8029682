package com.pririnia.itsm.mailrouting.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/** Row of usermgmt_master, as the service desk's HQL names it (userDetails: the user's userdetails row). */
@Entity
@Table(name = "usermgmt_master")
public class UserMgmtMaster {

	@Id
	@Column(name = "UserID")
	private Integer userId;

	@Column(name = "FullName")
	private String fullName;

	@Column(name = "LocationID")
	private Integer locationId;

	@Column(name = "DepartmentID")
	private Integer departmentId;

	@OneToOne
	@JoinColumn(name = "UserID", insertable = false, updatable = false)
	private UserDetails userDetails;

}
