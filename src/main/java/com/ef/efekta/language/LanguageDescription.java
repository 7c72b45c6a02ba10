package com.ef.efekta.language;

/**
 * One language of the language pack: its English name (the key of its strings file), its own
 * name, the culture code sent to the server and the code of the GL/PL pages.
 */
public class LanguageDescription {
	private String englishName;
	private String localName;
	private String cultureCode;
	private String etCode;

	public LanguageDescription(String englishName, String localName, String cultureCode, String etCode) {
		this.englishName = englishName;
		this.localName = localName;
		this.cultureCode = cultureCode;
		this.etCode = etCode;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getLocalName() {
		return localName;
	}

	public String getCultureCode() {
		return cultureCode;
	}

	public String getEtCode() {
		return etCode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LanguageDescription)) {
			return false;
		}
		LanguageDescription other = (LanguageDescription) o;
		// String.valueOf turns a null field into "null", so two null fields compare equal without
		// a null check.
		return String.valueOf(englishName).equals(String.valueOf(other.englishName))
				&& String.valueOf(localName).equals(String.valueOf(other.localName))
				&& String.valueOf(cultureCode).equals(String.valueOf(other.cultureCode))
				&& String.valueOf(etCode).equals(String.valueOf(other.etCode));
	}

	@Override
	public int hashCode() {
		// Only the English name is hashed. This stays consistent with equals, because equal
		// objects always share their English name.
		return String.valueOf(englishName).hashCode();
	}

	@Override
	public String toString() {
		// Lists of languages show each one by its own name.
		return localName;
	}
}
