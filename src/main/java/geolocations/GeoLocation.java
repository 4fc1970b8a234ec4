/*
 * Holds one geofence as private fields filled through setters. With no getters, its values leave
 * the object only by reflection, as gson does when writing it to the LOCATIONS preference.
 */
package geolocations;

/**
 * One geofence of the logged-in user (login "geoLocations" entry), kept as gson in the LOCATIONS
 * preference.
 */
public class GeoLocation {
    private long geoLocationId;
    private long organizationId;
    private long suborganizationId;
    /**
     * Latitude and longitude stay strings as given; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private String locationAddress;
    /**
     * The radius is a long, so a fractional radius cannot be stored in this field.
     */
    private long organizationRadius;
    private String locationType;

    public void setGeoLocationId(long geoLocationId) {
        this.geoLocationId = geoLocationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setSuborganizationId(long suborganizationId) {
        this.suborganizationId = suborganizationId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setOrganizationRadius(long organizationRadius) {
        this.organizationRadius = organizationRadius;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
