package com.mivivik.itsm.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import java.util.Date;

/** Row of sd_servicereqmaster, as the service desk's HQL names it. */
@Entity
@Table(name = "sd_servicereqmaster")
public class SdServiceReqMaster {

	@Id
	@Column(name = "ProblemId")
	private Integer problemId;

	@Column(name = "CreationTime")
	private Date creationTime;

}
