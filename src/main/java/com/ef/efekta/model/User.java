/*
 * Plain Gson-filled user profile; EFJsonParser.parseSchoolContext builds it from the element whose
 * id contains "user!" and passes it to the school-context resolver.
 */
package com.ef.efekta.model;

public class User {

	private String userName;
	private String firstName;
	private String lastName;
	private String email;
	private String countryCode;
	private String memberTypeCode;
	private String divisionCode;
	private String partnerCode;
	/**
	 * Protected unlike the other fields, so subclasses can read or set it directly.
	 */
	protected int maxAge;

	public String getCountryCode() {
		return countryCode;
	}

	public String getDivisionCode() {
		return divisionCode;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMemberTypeCode() {
		return memberTypeCode;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public String getUserName() {
		return userName;
	}

	public int getMaxAge() {
		return maxAge;
	}
}
