package com.mivivik.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of departmentmaster, as the service desk's HQL names it. */
@Entity
@Table(name = "departmentmaster")
public class Departmentmaster {

	@Id
	@Column(name = "DepartmentID")
	private Integer departmentId;

	@Column(name = "DepartmentName")
	private String departmentName;

}
