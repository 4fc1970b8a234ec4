/*
 * Declares string constants; because they sit in an interface, each is implicitly public, static
 * and final. A class can read them by name or by implementing the interface. Most values are the
 * same text as the constant's name, but several differ, and two constants share one value. Code
 * that looks entries up by raw string must therefore use the value and not the constant name. A
 * few constants hold whole user-facing sentences instead of identifier-style text.
 */
package com.calralio.riims.util;

/**
 * When these values serve as map or preference keys they match as exact, case-sensitive strings.
 * Changing a value leaves any data stored under the old text unreachable.
 */
public interface PreferenceKeys {
    String SYNC_DATA_AVAILABLE = "SYNC_DATA_AVAILABLE";
    String CAM_CONFIG = "CAM_CONFIG";
    String LATITUDE = "LATITUDE";
    String LONGITUDE = "LONGITUDE";
    String INTERVEL = "INTERVEL";
    String SCHOOL_ID = "SCHOOL_ID";
    /**
     * DISTRICT_ID and DISTRICTID hold identical text, so reading or writing through either one
     * touches the same entry.
     */
    String DISTRICT_ID = "DISTRICT_ID";
    String DISTRICTID = "DISTRICT_ID";
    String POWERED_BY_LABLE = "POWERED_BY_LABLE";
    String CAMP_ID = "CAMP_ID";
    /**
     * The lowercase letter in both the name and the value is part of the key and has to match
     * exactly.
     */
    String MANDAl_ID = "MANDAl_ID";
    String CAMP_NAME = "CAMP_NAME";
    String NOSHIFTSMSG = "NOSHIFTSMSG";
    String THRESHOLD1 = "THRESHOLD1";
    String THRESHOLD2 = "THRESHOLD2";
    String THRESHOLD3 = "THRESHOLD3";
    String AUDIOTYPE = "AUDIOTYPE";
    String DETAILEDREPORT = "DETAILEDREPORT";
    String BOUNDARIES = "BOUNDARIES";
    String IN_OUT_LABEL = "IN_OUT_LABEL";
    String ISREENROLLED = "ISREENROLLED";
    String EMP_DEPCODE = "EMP_DEPCODE";
    String USERMENUS = "USERMENUS";
    /**
     * The value has no underscore, unlike the constant name.
     */
    String ACTIVITY_DATE = "ACTIVITYDATE";
    String NEXTDAY = "NEXTDAY";
    String IMG_PATH = "IMG_PATH";
    String ININSPCTION_ID = "ININSPCTION_ID";
    /**
     * Holds a sentence meant for display, not an identifier; MUTIPLE_IMAGE on the next line is the
     * same kind.
     */
    String BLUR_IMAGE = "The image is blur, Try Again.";
    String MUTIPLE_IMAGE = "There are multiple faces present in the background. Try Again.";
    String FACE_NOT_REGISTERED = "FACE_NOT_REGISTERED";
    /**
     * The value is FORCE_UPDATE, not the constant's name.
     */
    String FORCEFULL = "FORCE_UPDATE";
    String MODE = "MODE";
    String GEOLOCATIONS = "GEOLOCATIONS";
    String PUNCHESLIST = "PUNCHESLIST";
    String ROOSTERLIST = "ROOSTERLIST";
    String ROOSTERDATE = "ROOSTERDATE";
    String AUTH_KEY = "AUTH_KEY";
    String STAFF_USER_NAME = "STAFF_USER_NAME";
    String STAFF_PROFILE_NAME = "STAFF_PROFILE_NAME";
    /**
     * The value has an underscore that the constant name lacks.
     */
    String STAFFID = "STAFF_ID";
    String STAFFAADHAARCONSENT = "STAFFAADHAARCONSENT";
    String STAFFAADHAARCHECK = "STAFFAADHAARCHECK";
    String STAFFPOLICYDATADECLARATION = "STAFFPOLICYDATADECLARATION";
    String STAFFPOLICYPHOTOIDDATA = "STAFFPOLICYPHOTOIDDATA";
    String STUDENTAADHAARCONSENT = "STUDENTAADHAARCONSENT";
    String STUDENTAADHAARCHECK = "STUDENTAADHAARCHECK";
    String STUDENTPOLICYDATADECLARATION = "STUDENTPOLICYDATADECLARATION";
    String STUDENTPOLICYPHOTOIDDATA = "STUDENTPOLICYPHOTOIDDATA";
    String PROFILE_IMAGE = "PROFILE_IMAGE";
    String ROLL_NUMBER = "ROLL_NUMBER";
    String TYPE = "TYPE";
    String ROOSTERLISTPEER = "ROOSTERLISTPEER";
    String PEER_DOWNLOADED_DATURL = "PEER_DOWNLOADED_DATURL";
    String PEER_DOWNLOADED_IMAGEURL = "PEER_DOWNLOADED_IMAGEURL";
    String PEER_USER_ID = "PEER_USER_ID";
    String PEER_IMAGEURL = "PEER_IMAGEURL";
    String PEER_NAME = "PEER_NAME";
    String PEER_ROLNUMBER = "PEER_ROLNUMBER";
    String PEER_INTIME = "PEER_INTIME";
    String LOGOUTTIMEOUT = "LOGOUTTIMEOUT";
    String ROLEID = "ROLEID";
    String SELECTEDPUNCHTYPEID = "SELECTEDPUNCHTYPEID";
    String SELECTEDROOSTERID = "SELECTEDROOSTERID";
    String PUNCHID = "PUNCHID";
    String ISPEER = "ISPEER";
    String SHIFTID = "SHIFTID";
    String FACEURL = "FACEURL";
    String PERIODWISEENABLED = "PERIODWISEENABLED";
    String PERIODID = "PERIODID";
    String INTIME = "INTIME";
    String LEARNING = "LEARNING";
    String OUTTIME = "OUTTIME";
    String GPS = "GPS";
    String TIMESTAMP = "TIMESTAMP";
    String DATFILEURL = "DATFILEURL";
    String PEER_DATFILEURL = "PEER_DATFILEURL";
    /**
     * The value is BASE_URL.
     */
    String BASEURL = "BASE_URL";
    String UUID = "UUID";
    /**
     * The value is spelled MAC_AADDRESS; any lookup by raw string must use that spelling.
     */
    String MACID = "MAC_AADDRESS";
    String DEVICESPECS = "DEVICESPECS";
    String SERVICECODE = "SERVICECODE";
    String SERVICECODEDEPT = "SERVICECODEDEPT";
    String PACKAGE_NAME = "PACKAGE_NAME";
    String USER_TYPE = "USER_TYPE";
    String USER_MOBILE = "USER_MOBILE";
    String USER_EMAIL = "USER_EMAIL";
    String USER_NAME = "USER_NAME";
    String USER_UUID = "USER_UUID";
    String MOBILE = "MOBILE";
    String STATUS = "STATUS";
    String DATIMAGEBUCKET = "DATIMAGEBUCKET";
    String GROUPDATBUCKET = "GROUPDATBUCKET";
    String IMAGEURL = "IMAGEURL";
    String APPNAMELABEL = "APPNAMELABEL";
    String MINIOBASEURL = "MINIOBASEURL";
    String GEOTAGGING = "GEOTAGGING";
    String MAPCOORDINATES = "MAPCOORDINATES";
    String LATITUDE_BLC = "LATITUDE_BLC";
    String LONGITUDE_BLC = "LONGITUDE_BLC";
    String LATITUDE_CM = "LATITUDE_CM";
    String LONGITUDE_CM = "LONGITUDE_CM";
    String LATITUDE_MYLC = "LATITUDE_MYLC";
    String LONGITUDE_MYLC = "LONGITUDE_MYLC";
    String LATITUDE_ORIGIN = "LATITUDE_ORIGIN";
    String LONGITUDE_ORIGIN = "LONGITUDE_ORIGIN";
    String RESIZE_WIDTH = "RESIZE_WIDTH";
    String POLICYDATA = "POLICYDATA";
    String POLICYID = "POLICYID";
    String POLICYSCREEN = "POLICYSCREEN";
    String PRIVACYPOLICYURL = "PRIVACYPOLICYURL";
    String HELPURL = "HELPURL";
    String FAVICON = "FAVICON";
    String APPLOGO = "APPLOGO";
    String APPLYLEAVE = "APPLYLEAVE";
    String LOCATIONS = "LOCATIONS";
    String ENROLLEDTIMESTAMP = "ENROLLEDTIMESTAMP";
    String RAMMEMORY = "RAMMEMORY";
    String GEOFENCEENABLED = "GEOFENCEENABLED";
    String DOWNLOADTYPE = "DOWNLOADTYPE";
    String GEOFENCERADIUS = "GEOFENCERADIUS";
    String HEADERLOGO = "HEADERLOGO";
    String OTP = "OTP";
    String ISFACEENROLLED = "ISFACEENROLLED";
    String ISFROMLOGIN = "ISFROMLOGIN";
    String ISGEOENBLED = "ISGEOENBLED";
    String ATTENDANCE_ANALYTICS_TYPE = "ATTENDANCE_ANALYTICS_TYPE";
    String ATTENDANCE_HISTORY = "ATTENDANCE_HISTORY";
    String PDFTIMESTAMP = "PDFTIMESTAMP";
    String USER_ID = "USER_ID";
    String TYPEAUDIO = "TYPEAUDIO";
    String TYPE_ATTENDANCE = "TYPE_ATTENDANCE";

    String IS_TWIN = "IS_TWIN";
    String TWIN_UUID = "TWIN_UUID";
    String LOGINTIMESTAMP = "LOGINTIMESTAMP";
    String ENROLLMENTUPDATE = "ENROLLMENTUPDATE";
    String PROFILEUPDATE = "PROFILEUPDATE";
    String STUDENTS_TYPE = "STUDENTS_TYPE";
    String PROJECTSLIST = "PROJECTSLIST";
    String ACCESS_DENIED = "ACCESS_DENIED";


    /**
     * The value is JWT_ACCESSTOKEN, not JWT.
     */
    String JWT = "JWT_ACCESSTOKEN";

    String DELAY_TIME = "DELAY_TIME";

    /**
     * The value is SIGN_DAT, without the IN part of the name.
     */
    String SIGN_IN_DAT = "SIGN_DAT";

    /**
     * This constant and CURRENT_VALUE below hold password-related text that their names don't
     * show.
     */
    String VALUE_UPDATED = "PASSWORD_UPDATED";
    String CURRENT_VALUE = "CURRENT_PASSWORD";
    /**
     * The value begins with SYNC_, which the constant name doesn't.
     */
    String ATTENDANCE_STUDENT= "SYNC_STUDENT_ATTENDANCE";

    String CURRENT_DATE = "CURRENT_DATE";

    /**
     * The value is NOTIFICATION_RECEIVED.
     */
    String NOTIFICATION = "NOTIFICATION_RECEIVED";

    String MANUAL_ATTENDANCE_ERROR = "MANUAL_ATTENDANCE_ERROR";
    /**
     * The value is in mixed case, mPIN, and has to be matched with that exact casing.
     */
    String SPIN = "mPIN";
    String BLINK_PERCENTAGE = "BLINK_PERCENTAGE";
    String SCHOOL_NAME = "SCHOOL_NAME";
    String SUBJECT_ID = "SUBJECT_ID";
    String CLASS_SECTION_ID= "CLASS_SECTION_ID";
    String CLASS_SECTION_NAME= "CLASS_SECTION_NAME";
    String MAPPING_ID = "MAPPING_ID";
    /**
     * This value and the next are all lowercase, unlike most keys here.
     */
    String SCHOOL_MANUAL_ATTENDANCE = "school_manual_attendance";
    String STAFF_MANUAL_ATTENDANCE = "staff_manual_attendance";
    String PHOTOID_PATH = "PHOTO_ID_PATH";
    String STUDENT_IMAGE = "STUDENT_IMAGE";
    /**
     * The value names enrolled data, not a message.
     */
    String SYNC_STUDENT_MESSAGE = "SYNC_STUDENT_ENROLLED_DATA";
    String ATTENDANCE_CAPTURED_MESSAGE = "ATTENDANCE_CAPTURED_MESSAGE";
    /**
     * The value word order differs from the constant name.
     */
    String STUDENT_SYNC_DATA = "SYNC_STUDENT_DATA";
    /**
     * Mirrors ATTENDANCE_STUDENT for staff, again with a SYNC_ prefix in the value.
     */
    String ATTENDANCE_STAFF= "SYNC_STAFF_ATTENDANCE";
    String STAFF_ATTENDANCE_ALREADY_TAKEN= "STAFF_ATTENDANCE_ALREADY_TAKEN";
    /**
     * The value is SYNC_PENDING_ENROLLMENT; the next constant adds _SERVER to it.
     */
    String PENDING_ENROLL_STUDENT= "SYNC_PENDING_ENROLLMENT";
    String PENDING_ENROLL_STUDENT_SERVER= "SYNC_PENDING_ENROLLMENT_SERVER";
    String STAFF_NAME = "STAFF_NAME";
    String SYNC_STAFF_MESSAGE = "SYNC_STAFF_MESSAGE";
    String SNO = "SNO";
    String SCHOOL_STUDENTS = "SCHOOL_STUDENTS";
    String TOTAL_STUDENT = "TOTAL_STUDENT";
    String TOTAL_COUNT = "TOTAL_COUNT";
    String STUDENT_NAME = "STUDENT_NAME";
    String CLASS_DROPOUTS_COUNT = "CLASS_DROPOUTS_COUNT";
    String DROPOUTS = "DROPOUTS";
    String RANGE_FROM = "RANGE_FROM";
    String RANGE_TO = "RANGE_TO";
    String START_TIME = "START_TIME";
    String END_TIME = "END_TIME";
    String STUDENT_AT_BANNER = "STUDENT_AT_BANNER";
    String STUDENT_EN_BANNER = "STUDENT_EN_BANNER";
    String STAFF_AT_BANNER = "STAFF_AT_BANNER";
    String STAFF_EN_BANNER = "STAFF_EN_BANNER";

    String GREVIENCE = "GREVIENCE";
    /**
     * The value is lowercase.
     */
    String LOGIN_BANNER="login_banner";
    String DISABLESTUDENTMODULE="DISABLESTUDENTMODULE";
    String FILTER_SYLLABUS="FILTER_SYLLABUS";
    /**
     * The constant name has three L's but the value has two.
     */
    String REENROLLLMENT_MESSAGE = "REENROLLMENT_MESSAGE";
    String BENIFIT = "BENIFIT";
    String STD_VERIFY_FG = "STD_VERIFY_FG";

    String MOBILE_NUMBER = "MOBILE_NUMBER";


    String UPDATE = "UPDATE";
    /**
     * The value spells out AND, unlike the constant name.
     */
    String VERIFICATION_APPROVAL = "VERIFICATION_AND_APPROVAL";

    String BASE64_IMAGE_PATH = "BASE64_IMAGE_PATH";
    String BASE64_TEMPLATE_PATH = "BASE64_TEMPLATE_PATH";

    /**
     * Name and value are the same lowercase text here and on the next line.
     */
    String zero_enroll_staff_to_take_attendance_message = "zero_enroll_staff_to_take_attendance_message";
    String zero_enroll_students_to_take_attendance_message = "zero_enroll_students_to_take_attendance_message";
}
