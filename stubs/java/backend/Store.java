// Stand-in for the app's backend: the data, kept in memory, and the endpoints that the app calls.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {

    private static final int PAGE_SIZE = 10;
    private static final String[] CATEGORIES = {"Nature", "Travel", "Food", "People", "Animals",
            "Architecture", "Sports", "Fashion", "Art", "Technology"};
    private static final Set<String> WITH_TOKEN = new HashSet<>(Arrays.asList("logout", "navbar", "navbarEdit",
            "editProfile", "editEmail", "verifyEmail", "verifyPassword", "switchToBusinessUser", "newpost", "feeds",
            "viewpost", "myPosts", "searchUserProfileView", "postlike", "postunlike", "comment", "showComments",
            "deleteComments", "follow", "unfollow", "showFollowers", "showFollowing", "navbarFollowing",
            "addToPinboard", "removeFromPinboard", "showPinned", "report", "linkGen", "deleteFeeds", "search",
            "search1", "notify", "userVisitedDetails", "showTransactionofUser", "createCharge", "newContest",
            "showmyContest", "endedContest", "createmyContest", "participate", "showParticipated", "selectWinner",
            "showWinner"));

    static class User {
        int id;
        String email, name, passwordHash, image, bio, category, deviceToken, socialToken;
        boolean business;
        Set<Integer> following = new LinkedHashSet<>();
        List<Integer> pins = new ArrayList<>();
    }

    static class Post {
        int id, userId, isBuy, amount;
        String linkImage, originalImage, description, q1, q2, q3;
        List<Integer> categories;
        Set<Integer> likes = new LinkedHashSet<>();
        long time;
    }

    static class Comment {
        int id, postId, userId;
        String text;
        long time;
    }

    static class Notice {
        int id, to, from, postId;
        String type, text;
        long time;
        boolean seen;
    }

    static class Charge {
        int id, buyer, seller, postId, cents;
        long time;
    }

    static class Contest {
        int id, owner, amount;
        String title, description, image;
        long end;
        Integer winner;
        List<Entry> entries = new ArrayList<>();
    }

    static class Entry {
        int userId;
        String image;
        long time;
    }

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> pendingOtps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<int[]> visits = new ArrayList<>();
    private final List<int[]> reports = new ArrayList<>();
    private final List<Charge> charges = new ArrayList<>();
    private final Map<Integer, Contest> contests = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    synchronized JSONObject call(String path, JSONObject q) {
        switch (path) {
            case "verifyAccount": return ok("success", userByEmail(email(q)) == null);
            case "emailverifyOTP": return emailVerifyOtp(q);
            case "getOTP": return getOtp(q);
            case "checkOTP": return checkOtp(q);
            case "createAccount": return createAccount(q);
            case "login": return login(q);
            case "facebookLogin": return facebookLogin(q);
            case "enterNewPassword": return enterNewPassword(q);
            case "device_token": return deviceToken(q);
            case "category": return categories();
            default: break;
        }
        if (!WITH_TOKEN.contains(path)) return null;
        Integer userId = tokens.get(q.optString("accessToken"));
        if (userId == null) return fail("Invalid Access Token");
        User me = users.get(userId);
        switch (path) {
            case "logout":
                tokens.remove(q.optString("accessToken"));
                return ok("message", "Logged out");
            case "navbar": return ok("navbar", arr(userJson(me, me)));
            case "navbarEdit":
            case "navbarFollowing": return ok("user", arr(userJson(me, me)));
            case "editProfile": return editProfile(me, q);
            case "verifyEmail": return ok("success", validEmail(email(q)) && userByEmail(email(q)) == null);
            case "editEmail": return editEmail(me, q);
            case "verifyPassword": return verifyPassword(me, q);
            case "switchToBusinessUser": return switchToBusiness(me, q);
            case "newpost": return newPost(me, q);
            case "feeds": return feeds(me, q);
            case "viewpost": return viewPost(me, q);
            case "myPosts": return profile(me, me, q);
            case "searchUserProfileView": return userProfile(me, q);
            case "postlike":
            case "postunlike": return like(me, q, path.equals("postlike"));
            case "comment": return comment(me, q);
            case "showComments": return showComments(q);
            case "deleteComments": return deleteComment(me, q);
            case "follow":
            case "unfollow": return follow(me, q, path.equals("follow"));
            case "showFollowers": return ok("followers", usersJson(followers(me)));
            case "showFollowing": return ok("following", usersJson(following(me)));
            case "addToPinboard":
            case "removeFromPinboard": return pin(me, q, path.equals("addToPinboard"));
            case "showPinned": return showPinned(me, q);
            case "report": return report(me, q);
            case "linkGen": return linkGen(me, q);
            case "deleteFeeds": return deletePost(me, q);
            case "search": return search(me, q);
            case "search1": return searchCategory(q);
            case "notify": return notifications(me);
            case "userVisitedDetails": return visitDetails(me);
            case "showTransactionofUser": return transactions(me);
            case "createCharge": return createCharge(me, q);
            case "newContest":
            case "endedContest": return contestList(me, q, path.equals("endedContest"));
            case "showmyContest": return myContests(me, q);
            case "createmyContest": return createContest(me, q);
            case "participate": return participate(me, q);
            case "showParticipated": return showParticipated(q);
            case "selectWinner": return selectWinner(me, q);
            case "showWinner": return showWinner(q);
            default: return null;
        }
    }

    // accounts

    private JSONObject emailVerifyOtp(JSONObject q) {
        String email = email(q);
        if (!validEmail(email)) return fail("Enter a valid email");
        if (userByEmail(email) != null) return fail("Email already exists");
        return ok("otp", newOtp(email), "message", "OTP sent to " + email);
    }

    private JSONObject getOtp(JSONObject q) {
        String email = email(q);
        if (userByEmail(email) == null) return fail("Email is not registered");
        resetAllowed.remove(email);
        newOtp(email);
        return ok("message", "OTP sent to " + email);
    }

    private JSONObject checkOtp(JSONObject q) {
        String email = email(q);
        String otp = pendingOtps.get(email);
        boolean match = otp != null && userByEmail(email) != null && otp.equals(q.optString("otp").trim());
        if (match) {
            pendingOtps.remove(email);
            resetAllowed.add(email);
        }
        return ok("status", match);
    }

    private JSONObject createAccount(JSONObject q) {
        String email = email(q);
        String name = q.optString("name").trim();
        String password = q.optString("password");
        if (!validEmail(email)) return fail("Enter a valid email");
        if (userByEmail(email) != null) return fail("Email already exists");
        if (!pendingOtps.containsKey(email)) return fail("Verify your email with the OTP first");
        if (name.isEmpty()) return fail("Enter your name");
        if (!validPassword(password)) return fail("The password needs at least 6 characters and no spaces");
        pendingOtps.remove(email);
        return session(newUser(email, name, hash(password)), password);
    }

    private JSONObject login(JSONObject q) {
        User u = userByEmail(email(q));
        if (u == null) return fail("Email is not registered");
        if (u.passwordHash == null || !u.passwordHash.equals(hash(q.optString("password")))) {
            return fail("Wrong password");
        }
        return session(u, q.optString("password"));
    }

    private JSONObject facebookLogin(JSONObject q) {
        String email = email(q);
        if (!validEmail(email)) return fail("Facebook gave no email address");
        User u = userByEmail(email);
        if (u == null) {
            String name = q.optString("name").trim();
            u = newUser(email, name.isEmpty() ? email : name, null);
            u.image = text(q.optString("userImage"));
        }
        u.socialToken = q.optString("socialToken");
        return session(u, null);
    }

    private JSONObject enterNewPassword(JSONObject q) {
        String email = email(q);
        User u = userByEmail(email);
        String password = q.optString("password");
        if (u == null) return fail("Email is not registered");
        if (!resetAllowed.contains(email)) return fail("Verify the OTP first");
        if (!validPassword(password)) return fail("The password needs at least 6 characters and no spaces");
        resetAllowed.remove(email);
        u.passwordHash = hash(password);
        return ok("message", "Password Updated Successfully", "email", u.email, "password", password);
    }

    private JSONObject deviceToken(JSONObject q) {
        User u = userByEmail(email(q));
        if (u == null) return fail("Email is not registered");
        u.deviceToken = q.optString("deviceToken");
        return ok("message", "Device token saved");
    }

    private JSONObject editProfile(User me, JSONObject q) {
        String name = q.optString("name").trim();
        if (name.isEmpty()) return ok("succes", false, "message", "Enter your name");
        me.name = name;
        me.bio = text(q.optString("bio"));
        me.image = text(q.optString("userImage"));
        if (me.business && text(q.optString("businesscategory")) != null) {
            me.category = q.optString("businesscategory").trim();
        }
        return ok("succes", true, "resul", arr(userJson(me, me)), "userImage", me.image);
    }

    private JSONObject editEmail(User me, JSONObject q) {
        String email = email(q);
        if (!validEmail(email) || userByEmail(email) != null) {
            return ok("success", false, "message", "Email already exists");
        }
        if (pendingOtps.remove(email) == null) {
            return ok("success", false, "message", "Verify the new email with the OTP first");
        }
        me.email = email;
        return ok("success", true, "email", email);
    }

    private JSONObject verifyPassword(User me, JSONObject q) {
        if (me.passwordHash == null || !me.passwordHash.equals(hash(q.optString("password")))) {
            return ok("success", false, "message", "The old password is wrong");
        }
        if (!validPassword(q.optString("newPassword"))) {
            return fail("The password needs at least 6 characters and no spaces");
        }
        me.passwordHash = hash(q.optString("newPassword"));
        return ok("success", true, "message", "Password updated");
    }

    private JSONObject switchToBusiness(User me, JSONObject q) {
        for (String key : new String[]{"fullnamecompanyname", "countryCode", "mobileNumber", "businesscategory",
                "reference", "reason"}) {
            if (text(q.optString(key)) == null) return fail("Fill in every field (" + key + ")");
        }
        if (me.business) return ok("message", "You already have a business profile");
        me.business = true;
        me.category = q.optString("businesscategory").trim();
        return ok("message", "Your profile is now a business profile");
    }

    // posts

    private JSONObject newPost(User me, JSONObject q) {
        String link = text(q.optString("linkImage"));
        List<Integer> cats = categoryIds(q.opt("category"));
        String description = q.optString("description").trim();
        int isBuy = q.optInt("is_buy", 0);
        int amount = isBuy == 1 ? q.optInt("amount", 0) : 0;
        if (link == null) return fail("Upload a photo first");
        if (cats == null || cats.isEmpty() || cats.size() > 2) return fail("Choose one or two categories");
        if (description.isEmpty()) return fail("Enter a description");
        if (isBuy == 1 && (amount < 2 || amount > 10)) return fail("The price must be from $2 to $10");
        Post p = new Post();
        p.id = nextId++;
        p.userId = me.id;
        p.linkImage = link;
        p.originalImage = text(q.optString("originalImage")) == null ? link : q.optString("originalImage").trim();
        p.description = description;
        p.categories = cats;
        p.isBuy = isBuy == 1 ? 1 : 0;
        p.amount = amount;
        p.q1 = q.optString("Q1");
        p.q2 = q.optString("Q2");
        p.q3 = q.optString("Q3");
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        return ok("message", "Posted", "postId", p.id);
    }

    private JSONObject feeds(User me, JSONObject q) {
        List<Post> all = new ArrayList<>();
        for (Post p : posts.values()) if (p.userId == me.id || me.following.contains(p.userId)) all.add(0, p);
        return ok("success", !all.isEmpty(), "pageCount", pageCount(all.size()), "currentpage", page(q),
                "NewsPosts", postsJson(page(all, q), me));
    }

    private JSONObject viewPost(User me, JSONObject q) {
        Post p = post(q.optString("postId"));
        return p == null ? fail("Post not found") : ok("Postdetails", arr(postJson(p, me)));
    }

    private JSONObject userProfile(User me, JSONObject q) {
        User u = user(q.optString("id"));
        if (u == null) return fail("User not found");
        if (u != me && page(q) == 1) visits.add(new int[]{me.id, u.id});
        return profile(u, me, q);
    }

    private JSONObject profile(User u, User viewer, JSONObject q) {
        List<Post> all = postsOf(u);
        return ok("user", arr(userJson(u, viewer)), "success", !all.isEmpty(), "pageCount", pageCount(all.size()),
                "currentpage", page(q), "NewsPosts", postsJson(page(all, q), viewer));
    }

    private JSONObject like(User me, JSONObject q, boolean like) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        if (!like) {
            p.likes.remove(me.id);
        } else if (p.likes.add(me.id)) {
            notice(users.get(p.userId), me, "like", p.id, "liked your photo");
        }
        return ok("total_likes", p.likes.size(), "user_liked", like);
    }

    private JSONObject comment(User me, JSONObject q) {
        Post p = post(q.optString("Postsid"));
        String text = q.optString("comments").trim();
        if (p == null) return fail("Post not found");
        if (text.isEmpty()) return fail("The comment is empty");
        Comment c = new Comment();
        c.id = nextId++;
        c.postId = p.id;
        c.userId = me.id;
        c.text = text;
        c.time = System.currentTimeMillis();
        comments.add(c);
        notice(users.get(p.userId), me, "comment", p.id, "commented on your photo");
        return ok("total_comments", commentsOf(p.id).size(), "comment", commentJson(c));
    }

    private JSONObject showComments(JSONObject q) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        JSONArray list = new JSONArray();
        for (Comment c : commentsOf(p.id)) list.put(commentJson(c));
        return ok("PostComments", list);
    }

    private JSONObject deleteComment(User me, JSONObject q) {
        for (Comment c : comments) {
            if (String.valueOf(c.id).equals(q.optString("commentId").trim())) {
                if (c.userId != me.id) return fail("You can delete only your own comments");
                comments.remove(c);
                return ok("message", "Comment deleted", "total_comments", commentsOf(c.postId).size());
            }
        }
        return fail("Comment not found");
    }

    private JSONObject pin(User me, JSONObject q, boolean pin) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        me.pins.remove(Integer.valueOf(p.id));
        if (pin) me.pins.add(p.id);
        return ok("user_pinned_status", pin);
    }

    private JSONObject showPinned(User me, JSONObject q) {
        List<Post> all = new ArrayList<>();
        for (Integer id : me.pins) if (posts.containsKey(id)) all.add(0, posts.get(id));
        return ok("success", !all.isEmpty(), "pageCount", pageCount(all.size()), "currentpage", page(q),
                "pinnedPosts", postsJson(page(all, q), me));
    }

    private JSONObject report(User me, JSONObject q) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        reports.add(new int[]{me.id, p.id});
        return ok("message", "Reported");
    }

    private JSONObject linkGen(User me, JSONObject q) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        boolean full = p.userId == me.id || bought(me.id, p.id);
        return ok("link", full ? p.originalImage : p.linkImage);
    }

    private JSONObject deletePost(User me, JSONObject q) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        if (p.userId != me.id) return fail("You can delete only your own posts");
        posts.remove(p.id);
        comments.removeAll(commentsOf(p.id));
        for (User u : users.values()) u.pins.remove(Integer.valueOf(p.id));
        return ok("message", "Post deleted");
    }

    private JSONObject search(User me, JSONObject q) {
        String name = q.optString("name").trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (!name.isEmpty() && u != me && u.name.toLowerCase(Locale.ROOT).contains(name)) found.add(u);
        }
        return ok("users", usersJson(found));
    }

    private JSONObject searchCategory(JSONObject q) {
        String name = q.optString("name").trim().toLowerCase(Locale.ROOT);
        JSONArray tags = new JSONArray();
        for (Post p : newestFirst(posts.values())) {
            for (int c : p.categories) {
                if (!name.isEmpty() && CATEGORIES[c - 1].toLowerCase(Locale.ROOT).contains(name)) {
                    tags.put(obj("id", p.id, "categoryName", CATEGORIES[c - 1], "categoryId", c,
                            "linkImage", p.linkImage, "userId", p.userId));
                    break;
                }
            }
        }
        return ok("tags", tags);
    }

    private JSONObject categories() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < CATEGORIES.length; i++) list.put(obj("id", i + 1, "categoryName", CATEGORIES[i]));
        return ok("category", list);
    }

    // people

    private JSONObject follow(User me, JSONObject q, boolean follow) {
        User u = user(q.optString("followerId"));
        if (u == null) return fail("User not found");
        if (u == me) return fail("You cannot follow yourself");
        if (!follow) {
            me.following.remove(u.id);
        } else if (me.following.add(u.id)) {
            notice(u, me, "follow", 0, "started following you");
        }
        return ok("userFollowingStatus", follow, "total_followers", followers(u).size(),
                "total_followings", me.following.size());
    }

    private JSONObject notifications(User me) {
        JSONArray list = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.to == me.id) {
                list.put(obj("id", n.id, "notification", n.text, "notification_type", n.type,
                        "postId", n.postId == 0 ? null : n.postId, "follower_Id", n.from,
                        "userImage", users.get(n.from).image, "time", n.time / 1000, "seen", n.seen));
                n.seen = true;
            }
        }
        return ok("notify", list, "notificationCount", list.length());
    }

    private JSONObject visitDetails(User me) {
        int count = 0;
        for (int[] v : visits) if (v[1] == me.id) count++;
        int cents = 0;
        for (Charge c : charges) if (c.seller == me.id) cents += c.cents;
        return ok("visitor_count", count, "totalAmount", cents);
    }

    private JSONObject transactions(User me) {
        JSONArray list = new JSONArray();
        for (int i = charges.size() - 1; i >= 0; i--) {
            Charge c = charges.get(i);
            if (c.seller == me.id) {
                list.put(obj("id", c.id, "postId", c.postId, "buyerId", c.buyer, "buyerName", users.get(c.buyer).name,
                        "amount", c.cents, "vendorFee", c.cents, "date", format("yyyy-MM-dd", c.time)));
            }
        }
        return ok("transactionslist", list);
    }

    private JSONObject createCharge(User me, JSONObject q) {
        Post p = post(q.optString("postId"));
        if (p == null) return fail("Post not found");
        if (p.isBuy != 1) return fail("This photo is not for sale");
        if (p.userId == me.id) return fail("You cannot buy your own photo");
        if (text(q.optString("cardId")) == null) return fail("Payment required");
        Charge c = new Charge();
        c.id = nextId++;
        c.buyer = me.id;
        c.seller = p.userId;
        c.postId = p.id;
        c.cents = p.amount * 100;
        c.time = System.currentTimeMillis();
        charges.add(c);
        return ok("charge", obj("id", "ch_" + c.id, "status", "succeeded", "amount", c.cents, "currency", "usd"));
    }

    // contests

    private JSONObject contestList(User me, JSONObject q, boolean ended) {
        List<Contest> all = new ArrayList<>();
        for (Contest c : contests.values()) if (ended ? ended(c) : !ended(c) && c.owner != me.id) all.add(0, c);
        return ok("isEmpty", all.isEmpty(), "pageCount", pageCount(all.size()), "currentpage", page(q),
                "NewsPosts", contestsJson(page(all, q)));
    }

    private JSONObject myContests(User me, JSONObject q) {
        if (!me.business) return ok("businessStatus", false);
        List<Contest> all = new ArrayList<>();
        for (Contest c : contests.values()) if (c.owner == me.id) all.add(0, c);
        if (all.isEmpty()) return ok("businessStatus", true, "message", "You have no contests yet");
        return ok("businessStatus", true, "pageCount", pageCount(all.size()), "currentpage", page(q),
                "NewsPosts", contestsJson(page(all, q)));
    }

    private JSONObject createContest(User me, JSONObject q) {
        String title = text(q.optString("contestTitle"));
        String description = text(q.optString("description"));
        String image = text(q.optString("contestImage"));
        long end = parseEnd(q.optString("endDateTime"));
        int amount = q.optInt("amount", 0);
        if (!me.business) return fail("Only business profiles can create contests");
        if (title == null || description == null) return fail("Enter a title and a description");
        if (image == null) return fail("Upload a photo first");
        if (end <= System.currentTimeMillis()) return fail("The end date and time must be in the future");
        if (amount < 50 || amount > 1000) return fail("The amount must be from $50 to $1000");
        if (text(q.optString("cardId")) == null) return fail("Payment required");
        Contest c = new Contest();
        c.id = nextId++;
        c.owner = me.id;
        c.title = title;
        c.description = description;
        c.image = image;
        c.end = end;
        c.amount = amount;
        contests.put(c.id, c);
        return ok("success", true, "contestId", c.id);
    }

    private JSONObject participate(User me, JSONObject q) {
        Contest c = contest(q.optString("contestId"));
        if (c == null) return fail("Contest not found");
        if (entry(c, me.id) != null) return ok("success", null, "message", "You have already participated");
        if (c.owner == me.id || ended(c)) {
            return ok("success", false, "message", "You cannot take part in this contest");
        }
        if (text(q.optString("postImage")) == null) return fail("Upload a photo first");
        Entry e = new Entry();
        e.userId = me.id;
        e.image = q.optString("postImage").trim();
        e.time = System.currentTimeMillis();
        c.entries.add(e);
        return ok("success", true);
    }

    private JSONObject showParticipated(JSONObject q) {
        Contest c = contest(q.optString("contestId"));
        if (c == null) return fail("Contest not found");
        JSONArray winner = new JSONArray();
        if (c.winner != null) winner.put(entryJson(c, entry(c, c.winner)));
        JSONArray list = new JSONArray();
        for (Entry e : page(c.entries, q)) list.put(entryJson(c, e));
        return ok("part", !c.entries.isEmpty(), "winnerStatus", c.winner != null, "winner", winner,
                "endedStatus", ended(c), "pageCount", pageCount(c.entries.size()), "currentpage", page(q),
                "Participants", list);
    }

    private JSONObject selectWinner(User me, JSONObject q) {
        Contest c = contest(q.optString("contestId"));
        User u = user(q.optString("winnerId"));
        if (c == null) return fail("Contest not found");
        if (c.owner != me.id) return fail("Only the contest's owner can select the winner");
        if (!ended(c)) return fail("The contest has not ended yet");
        if (c.winner != null) return fail("The winner is already selected");
        if (u == null || entry(c, u.id) == null) return fail("This user has not taken part in the contest");
        c.winner = u.id;
        return ok("message", "Winner selected");
    }

    private JSONObject showWinner(JSONObject q) {
        Contest c = contest(q.optString("contestId"));
        if (c == null) return fail("Contest not found");
        if (c.winner == null) {
            return ok("message", ended(c) ? "The winner is not decided yet" : "The contest has not ended yet",
                    "winner", new JSONArray());
        }
        return ok("winner", arr(entryJson(c, entry(c, c.winner))));
    }

    synchronized void setContestEnd(String contestId, long endMillis) {
        Contest c = contest(contestId);
        if (c == null) throw new IllegalArgumentException("No contest " + contestId);
        c.end = endMillis;
    }

    // uploads and billing

    synchronized JSONObject upload(String kind, byte[] bytes, String host) {
        if (!"original".equals(kind) && !"watermark".equals(kind)) return fail("kind must be original or watermark");
        if (bytes.length == 0) return fail("The image is empty");
        String name = kind + "_" + (nextId++) + ".jpg";
        images.put(name, bytes);
        return ok("url", "http://" + host + "/images/" + name);
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    synchronized JSONObject ephemeralKey(String email) {
        User u = userByEmail(email == null ? "" : email.trim().toLowerCase(Locale.ROOT));
        if (u == null) return fail("Unknown customer");
        long now = System.currentTimeMillis() / 1000;
        return obj("id", "ephkey_" + token(), "object", "ephemeral_key", "associated_objects",
                arr(obj("id", "cus_" + u.id, "type", "customer")), "created", now, "expires", now + 3600,
                "livemode", false, "secret", "ek_test_" + token());
    }

    synchronized String lastOtp(String email) {
        return lastOtps.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized String deviceToken(String email) {
        User u = userByEmail(email.trim().toLowerCase(Locale.ROOT));
        return u == null ? null : u.deviceToken;
    }

    // helpers

    private User newUser(String email, String name, String passwordHash) {
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.name = name;
        u.passwordHash = passwordHash;
        users.put(u.id, u);
        return u;
    }

    private JSONObject session(User u, String password) {
        String token = token();
        tokens.put(token, u.id);
        return ok("accessToken", token, "userId", u.id, "email", u.email, "name", u.name, "userName", u.name,
                "userImage", u.image, "password", password, "stripeError", false);
    }

    private String newOtp(String email) {
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pendingOtps.put(email, otp);
        lastOtps.put(email, otp);
        System.out.println("OTP for " + email + ": " + otp);
        return otp;
    }

    private void notice(User to, User from, String type, int postId, String text) {
        if (to.id == from.id) return;
        Notice n = new Notice();
        n.id = nextId++;
        n.to = to.id;
        n.from = from.id;
        n.type = type;
        n.postId = postId;
        n.text = from.name + " " + text;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    private JSONObject userJson(User u, User viewer) {
        return obj("id", u.id, "name", u.name, "email", u == viewer ? u.email : null, "userImage", u.image,
                "bio", u.bio, "businesscategory", u.category, "userStatus", u.business ? 1 : 0,
                "total_followings", u.following.size(), "total_followers", followers(u).size(),
                "photocount", postsOf(u).size(), "user_follow_status", viewer.following.contains(u.id));
    }

    private JSONArray usersJson(List<User> list) {
        JSONArray array = new JSONArray();
        for (User u : list) array.put(obj("id", u.id, "name", u.name, "userImage", u.image));
        return array;
    }

    private JSONObject postJson(Post p, User viewer) {
        User owner = users.get(p.userId);
        JSONArray cats = new JSONArray();
        for (int c : p.categories) cats.put(obj("id", c, "categoryName", CATEGORIES[c - 1]));
        return obj("id", p.id, "userId", p.userId, "name", owner.name, "userImage", owner.image,
                "post_user_image", owner.image, "linkImage", p.linkImage, "description", p.description,
                "category", cats, "is_buy", p.isBuy, "amount", p.amount, "Q1", p.q1, "Q2", p.q2, "Q3", p.q3,
                "total_likes", p.likes.size(), "total_comments", commentsOf(p.id).size(),
                "user_liked", p.likes.contains(viewer.id), "user_pinned", viewer.pins.contains(p.id),
                "user_follow_status", viewer.following.contains(p.userId),
                "isBoughtStatus", bought(viewer.id, p.id), "time", p.time / 1000);
    }

    private JSONArray postsJson(List<Post> list, User viewer) {
        JSONArray array = new JSONArray();
        for (Post p : list) array.put(postJson(p, viewer));
        return array;
    }

    private JSONObject commentJson(Comment c) {
        User u = users.get(c.userId);
        return obj("id", c.id, "postId", c.postId, "userId", c.userId, "name", u.name, "userImage", u.image,
                "comments", c.text, "commentedAt", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", c.time));
    }

    private JSONArray contestsJson(List<Contest> list) {
        JSONArray array = new JSONArray();
        for (Contest c : list) {
            array.put(obj("contestId", c.id, "userId", c.owner, "name", users.get(c.owner).name,
                    "contestTitle", c.title, "description", c.description, "contestImage", c.image,
                    "endDateTime", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", c.end), "amount", c.amount,
                    "endedStatus", ended(c), "winnerStatus", c.winner != null, "participants", c.entries.size()));
        }
        return array;
    }

    private JSONObject entryJson(Contest c, Entry e) {
        User u = users.get(e.userId);
        return obj("userId", u.id, "contestId", c.id, "name", u.name, "userImage", u.image, "postImage", e.image,
                "time", e.time / 1000);
    }

    private List<Post> postsOf(User u) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.userId == u.id) list.add(0, p);
        return list;
    }

    private List<Post> newestFirst(Iterable<Post> all) {
        List<Post> list = new ArrayList<>();
        for (Post p : all) list.add(0, p);
        return list;
    }

    private List<Comment> commentsOf(int postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.postId == postId) list.add(c);
        return list;
    }

    private List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) if (other.following.contains(u.id)) list.add(other);
        return list;
    }

    private List<User> following(User u) {
        List<User> list = new ArrayList<>();
        for (Integer id : u.following) list.add(users.get(id));
        return list;
    }

    private boolean bought(int buyer, int postId) {
        for (Charge c : charges) if (c.buyer == buyer && c.postId == postId) return true;
        return false;
    }

    private static Entry entry(Contest c, int userId) {
        for (Entry e : c.entries) if (e.userId == userId) return e;
        return null;
    }

    private static boolean ended(Contest c) {
        return System.currentTimeMillis() >= c.end;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equals(email)) return u;
        return null;
    }

    private User user(String id) {
        return users.get(number(id));
    }

    private Post post(String id) {
        return posts.get(number(id));
    }

    private Contest contest(String id) {
        return contests.get(number(id));
    }

    private static Integer number(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<Integer> categoryIds(Object value) {
        List<String> parts = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) parts.add(((JSONArray) value).optString(i));
        } else if (value != null) {
            parts.addAll(Arrays.asList(value.toString().replace("[", "").replace("]", "").split(",")));
        }
        List<Integer> ids = new ArrayList<>();
        for (String part : parts) {
            Integer id = number(part);
            if (id == null || id < 1 || id > CATEGORIES.length) return null;
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private static long parseEnd(String s) {
        String text = s.trim().replace('T', ' ');
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(text.length() > 19 ? text.substring(0, 19) : text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static int page(JSONObject q) {
        return Math.max(1, q.optInt("page", 1));
    }

    private static <T> List<T> page(List<T> all, JSONObject q) {
        int from = Math.min(all.size(), (page(q) - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static int pageCount(int size) {
        return Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static String email(JSONObject q) {
        return q.optString("email").trim().toLowerCase(Locale.ROOT);
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && !password.contains(" ");
    }

    private static String text(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("null") ? null : s.trim();
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("kolloki:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray arr(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) array.put(item);
        return array;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                o.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject ok(Object... keysAndValues) {
        Object[] all = new Object[keysAndValues.length + 2];
        all[0] = "error";
        all[1] = "false";
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        return obj(all);
    }

    static JSONObject fail(String message) {
        return obj("error", "true", "message", message);
    }
}
