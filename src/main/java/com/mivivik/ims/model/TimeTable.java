package com.mivivik.ims.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of time_table, as the service desk's HQL names it. */
@Entity
@Table(name = "time_table")
public class TimeTable {

	@Id
	@Column(name = "Templete")
	private String templete;

	@Column(name = "Sno")
	private Integer sno;

	@Column(name = "FromandToTimes")
	private String fromandToTimes;

}
