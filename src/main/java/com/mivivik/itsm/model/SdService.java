package com.mivivik.itsm.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of sd_service, as the service desk's HQL names it. */
@Entity
@Table(name = "sd_service")
public class SdService {

	@Id
	@Column(name = "ServiceID")
	private Integer serviceId;

	@Column(name = "ServiceName")
	private String serviceName;

}
