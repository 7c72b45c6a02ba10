package com.ef.efekta.model;

/**
 * Per-user context: culture, partner, enrollments and the user ref.
 */
public class SchoolContext {
    private String cacheServer;
    private String cultureCode;
    private String countryCode;
    private EnrollmentRef currentEnrollment;
    private EnrollmentRef[] enrollments;
    private Object featureAccessBits;
    private String partnerCode;
    private String siteVersion;
    private UserRef user;
    private String version;

    /**
     * The argument, not this object's field, goes into the cultureCode slot. Partner and country
     * codes come from the resolved User, not from this object's own fields, so the user ref must be
     * resolved first or a NullPointerException follows.
     */
    public String stringForQuery(String cultureCode) {
        return String.format("cultureCode=%s|partnerCode=%s|siteVersion=%s|countryCode=%s", cultureCode, user.get().getPartnerCode(), siteVersion, user.get().getCountryCode());
    }

    public String getCacheServer() {
        return cacheServer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCultureCode() {
        return cultureCode;
    }

    public EnrollmentRef getCurrentEnrollment() {
        return currentEnrollment;
    }

    public EnrollmentRef[] getEnrollments() {
        return enrollments;
    }

    public Object getFeatureAccessBits() {
        return featureAccessBits;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getSiteVersion() {
        return siteVersion;
    }

    public UserRef getUser() {
        return user;
    }

    public String getVersion() {
        return version;
    }
}
