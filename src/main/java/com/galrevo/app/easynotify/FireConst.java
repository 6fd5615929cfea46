/*
 * Constants for posting JSON to the Firebase Cloud Messaging send endpoint.
 */
package com.galrevo.app.easynotify;

public class FireConst {

    public static final String APP_TYPE_JSON      = "application/json";
    public static final String HOST_URL           = "https://fcm.googleapis.com/fcm/send";


    /**
     * Header names are written in lowercase.
     */
    public static final String AUTHORIZATION = "authorization";
    public static final String CONTENT_TYPE = "content-type";


}
