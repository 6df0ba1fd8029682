package com.pririnia.itsm.mailrouting.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Row of userdetails, as the service desk's HQL names it. */
@Entity
@Table(name = "userdetails")
public class UserDetails {

	@Id
	@Column(name = "UserID")
	private Integer userId;

	@Column(name = "userName")
	private String userName;

}
