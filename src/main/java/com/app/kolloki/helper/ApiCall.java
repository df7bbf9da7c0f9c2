/*
 * Central table of backend endpoint URLs, each built by appending a path to one base URL. The base
 * comes from the system property api.baseUrl, with a built-in default when the property is absent.
 * Every other constant is computed from it once, when the class is initialized. Callers such as
 * NewPasswordDialog pass these strings straight to VolleyRequest.
 */
package com.app.kolloki.helper;

public class ApiCall {

    //URL; the setting api.baseUrl points the app at another backend
    public static final String baseUrl = System.getProperty("api.baseUrl", "https://203.0.113.10:3013/");
    /**
     * baseUrl is read at runtime rather than being a compile-time constant, so these
     * concatenations run once at class initialization, and setting api.baseUrl after the class has
     * loaded changes none of them. The path is appended with no separator, so the base must end in
     * a slash: a base ending in "host" would yield "hostcreateAccount" here.
     */
    public static final String signUp = baseUrl + "createAccount";
    /**
     * Package-private, unlike its neighbours, so only classes in com.app.kolloki.helper, such as
     * NewPasswordDialog, can use it.
     */
    static final String verifyPassword = baseUrl + "verifyPassword";
    public static final String checkOTP = baseUrl + "checkOTP";
    public static final String getOTP = baseUrl + "getOTP";
    public static final String login = baseUrl + "login";
    public static final String newpost = baseUrl + "newpost";
    public static final String profile = baseUrl + "myPosts";
    public static final String userVisitedDetails = baseUrl + "userVisitedDetails";
    public static final String userProfile = baseUrl + "searchUserProfileView";
    public static final String logOut = baseUrl + "logout";
    public static final String myContest = baseUrl + "showmyContest";
    public static final String endedContest = baseUrl + "endedContest";
    public static final String mainFeed = baseUrl + "feeds";
    public static final String switchToBusinessUser = baseUrl + "switchToBusinessUser";
    public static final String createmyContest = baseUrl + "createmyContest";
    public static final String navbar = baseUrl + "navbar";
    public static final String navBarEditProfile = baseUrl + "navbarEdit";
    public static final String editProfile = baseUrl + "editProfile";
    public static final String editEmail = baseUrl + "editEmail";
    public static final String enterNewPassword = baseUrl + "enterNewPassword";
    public static final String like = baseUrl + "postlike";
    public static final String addComment = baseUrl + "comment";
    public static final String showComments = baseUrl + "showComments";
    public static final String following = baseUrl + "follow";
    /**
     * Field names and server paths do not always match, as here and at showFollowings, so read the
     * path string when tracing a request.
     */
    public static final String navBarFollowers = baseUrl + "navbarFollowing";
    public static final String verifyAccount = baseUrl + "verifyAccount";
    public static final String participate = baseUrl + "participate";
    public static final String showParticipated = baseUrl + "showParticipated";
    public static final String addPin = baseUrl + "addToPinboard";
    public static final String removePin = baseUrl + "removeFromPinboard";
    public static final String showPin = baseUrl + "showPinned";
    public static final String showTransactionofUser = baseUrl + "showTransactionofUser";
    public static final String createCharge = baseUrl + "createCharge";
    public static final String newContest = baseUrl + "newContest";
    public static final String selectWinner = baseUrl + "selectWinner";
    public static final String deleteFeeds = baseUrl + "deleteFeeds";
    public static final String deleteComments = baseUrl + "deleteComments";
    public static final String showWinner = baseUrl + "showWinner";
    public static final String facebookLogin = baseUrl + "facebookLogin";
    public static final String emailverifyOTP = baseUrl + "emailverifyOTP";
    /**
     * Maps to path search1, while searchPeople below maps to search; the two are distinct
     * endpoints.
     */
    public static final String searchCategory = baseUrl + "search1";
    public static final String addCategory = baseUrl + "category";
    public static final String verifyEmail = baseUrl + "verifyEmail";
    public static final String deviceToken = baseUrl + "device_token";
    public static final String notify = baseUrl + "notify";
    public static final String unFollow = baseUrl + "unfollow";
    public static final String showFollowers = baseUrl + "showFollowers";
    public static final String showFollowings = baseUrl + "showFollowing";
    public static final String unLike = baseUrl + "postunlike";
    public static final String singlePhoto = baseUrl + "viewpost";
    public static final String searchPeople = baseUrl + "search";
    public static final String report = baseUrl + "report";
    public static final String linkGen = baseUrl + "linkGen";

}
