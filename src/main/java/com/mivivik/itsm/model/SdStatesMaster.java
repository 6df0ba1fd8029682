package com.mivivik.itsm.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of sd_statesmaster, as the service desk's HQL names it. */
@Entity
@Table(name = "sd_statesmaster")
public class SdStatesMaster {

	@Id
	@Column(name = "StateID")
	private Integer stateId;

	@Column(name = "StateName")
	private String stateName;

}
