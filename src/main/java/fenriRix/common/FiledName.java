/*
 * Holds four process-wide static strings behind plain getters and setters, so every caller in the
 * JVM reads and writes the same single copy. Nothing here synchronizes or checks what is written,
 * so a setter stores null or any other value exactly as given. DialogTest clears the last type
 * before each test so that one test's turn cannot change the next.
 */
package fenriRix.common;

/**
 * State kept between dialog turns: the last reply type and the ids of a clarify's session.
 * Each value is "" until set.
 */
public class FiledName {

    private static String lasttimeType = "";
    private static String sessionId = "";
    private static String interactionId = "";
    private static String sysRememberedSkills = "";

    public static String getLasttimeType() {
        return lasttimeType;
    }

    public static void setLasttimeType(String lasttimeType) {
        FiledName.lasttimeType = lasttimeType;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        FiledName.sessionId = sessionId;
    }

    public static String getInteractionId() {
        return interactionId;
    }

    public static void setInteractionId(String interactionId) {
        FiledName.interactionId = interactionId;
    }

    public static String getSysRememberedSkills() {
        return sysRememberedSkills;
    }

    public static void setSysRememberedSkills(String sysRememberedSkills) {
        FiledName.sysRememberedSkills = sysRememberedSkills;
    }
}
