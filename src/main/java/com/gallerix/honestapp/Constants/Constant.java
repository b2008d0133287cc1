/*
 * Holds the fixed base address of the web API and two groups of string names. The first group
 * names stored user fields, and the fragments read userId from shared preferences with it. The
 * second group holds endpoint paths that callers pass to APIRequest without the base address.
 */
package com.gallerix.honestapp.Constants;

public class Constant {

    public static final String BASE_URL = "https://messaging.example/app/webapi/API/";

    /**
     * Apart from BASE_URL these fields are not final, so an assignment anywhere would change the
     * value for every reader.
     */
    public static String userId = "userId";
    public static String email = "email";
    public static String userName = "userName";
    public static String name = "name";
    public static String mobile = "mobile";
    public static String profilePic = "profilePic";
    public static String isNoficationShow = "isNoficationShow";
    public static String isNoficationSound = "isNoficationSound";
    public static String access_token = "access_token";
    public static String device_token = "device_token";
    public static String is_login = "is_login";

    public static String login = "login";
    public static String signUp = "signUp";
    public static String forgotPassword = "forgotPassword";
    /**
     * Paths ending in a slash expect a value appended, such as "getMessage/" plus a user id of 42
     * giving "getMessage/42".
     */
    public static String getMessage = "getMessage/";
    public static String getSentMessage = "getSentMessage/";

    public static String favoriteMessage = "favoriteMessage/";
    public static String favoriteUnfavorite = "favoriteUnfavorite";
    public static String deleteMessage = "deleteMessage";
    public static String sendMessage = "sendMessage";
    public static String search = "search/";
    public static String getUserDetails = "getUserDetails/";
    public static String updateProfile = "updateProfile";
    public static String updateProfilePicture = "updateProfilePicture";

}
