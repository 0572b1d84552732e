/*
 * Immutable pair of a country name and its rate, both held as strings and set only through the
 * constructor.
 */
package com.talrenex.model;

/**
 * This model holds Country Rates values.
 * 
 */
public class CountryRates {

	private String countryName;
	private String rate;

	public CountryRates(String countryName, String rate) {
		this.countryName = countryName;
		this.rate = rate;
	}

	public String getRate() {
		return rate;
	}

	public String getCountryName() {
		return countryName;
	}
}
