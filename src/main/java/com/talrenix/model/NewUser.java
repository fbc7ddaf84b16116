/*
 * Serializable holder for a registration or login. Two constructors exist: one takes the five form
 * fields, the other only email and password. The remaining fields are filled later through their
 * setters.
 */
package com.talrenix.model;

import java.io.Serializable;

/**
 * A user being registered: the form's data, the partner shop found near them, and once logged in
 * the token, user id and partner the server gave.
 */
public class NewUser implements Serializable {
	/**
	 * The form fields start as empty strings. After the email-and-password constructor, name,
	 * surname and phoneNumber therefore read as empty strings, not null.
	 */
	private String name = "";
	private String surname = "";
	private String email = "";
	private String password = "";
	private String phoneNumber = "";
	/**
	 * Unset until their setters run: the strings stay null and userId stays 0.
	 */
	private String idShop;
	private String token;
	private int userId;
	private String idPartner;

	/**
	 * Arguments are stored without checks. A null argument replaces the empty-string default with
	 * null.
	 */
	public NewUser( String name, String surname, String email, String password, String phoneNumber ) {
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.password = password;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Only email and password are set; the other form fields keep their empty defaults.
	 */
	public NewUser( String email, String password ) {
		this.email = email;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getIdShop() {
		return idShop;
	}

	public void setIdShop( String idShop ) {
		this.idShop = idShop;
	}

	public String getToken() {
		return token;
	}

	public void setToken( String token ) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId( int userId ) {
		this.userId = userId;
	}

	public String getIdPartner() {
		return idPartner;
	}

	public void setIdPartner( String idPartner ) {
		this.idPartner = idPartner;
	}
}
