/*
 * Stand-in for Twitter's v1 servers (api.twitter.com, search.twitter.com), part of StubServer: the calls twitter4j 2.2.6
 * makes for the app, answered in the JSON shapes 2.2.6 parses. Users, tweets and follows are kept in memory, seeded from
 * data/twitter.txt, so a tweet posted through statuses/update is found by the next search.
 *   search.twitter.com /search.json                q ("from:<user>" or words/hashtags, any may match), rpp
 *   api.twitter.com    /1/users/show.json          screen_name | user_id
 *                      /1/account/verify_credentials.json   (twitter4j's getScreenName() after a restored token)
 *                      /1/friendships/exists.json  user_a, user_b            -> true | false
 *                      /1/friendships/create.json  user_id | screen_name     (POST)
 *                      /1/statuses/update.json     status [, in_reply_to_status_id]   (POST)
 *                      /1/statuses/retweet/<id>.json                         (POST)
 *                      /oauth/request_token, /oauth/access_token             (POST; no signature check)
 *                      /oauth/authorize, /oauth/authenticate   a page linking to the callback with oauth_token and oauth_verifier
 * Everything posted is done as the data file's "me" account.
 */
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers twitter4j's Twitter calls from in-memory users, tweets and follows that the constructor
 * parses once from pipe-separated lines; seed tweets are dated that many minutes before startup
 * and sorted newest first. reply() dispatches on host and path while holding the object's lock.
 * Posts and retweets are made as the "me" user and inserted at the head of the tweet list with the
 * next free id, so later searches and status counts include them.
 */
final class TwitterStub {

    private static final class User {
        long id;
        String screenName, name, location, description;
    }

    private static final class Tweet {
        long id, inReplyTo = -1;
        User from, toUser;
        Date createdAt;
        String text, place;
        Tweet retweeted;
    }

    private final Map<String, User> m_users = new HashMap<String, User>();   // key: lower-case screen name
    private final List<Tweet> m_tweets = new ArrayList<Tweet>();              // newest first
    private final Set<String> m_follows = new HashSet<String>();             // "follower>followed", lower case
    private final Map<String, String> m_callbacks = new HashMap<String, String>(); // request token -> oauth_callback
    private User m_me;
    private long m_nextId = 1;
    private int m_tokens = 0;

    TwitterStub(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                User u = new User();
                u.id = Long.parseLong(f[1]);
                u.screenName = f[2];
                u.name = f[3];
                u.location = f[4];
                u.description = f[5];
                m_users.put(u.screenName.toLowerCase(Locale.US), u);
            } else if (f[0].equals("me")) {
                m_me = user(f[1]);
            } else if (f[0].equals("tweet")) {
                Tweet t = new Tweet();
                t.id = Long.parseLong(f[1]);
                t.from = user(f[2]);
                t.createdAt = new Date(System.currentTimeMillis() - Long.parseLong(f[3]) * 60000L);
                t.text = f[4];
                t.place = f.length > 5 ? f[5] : null;
                m_tweets.add(t);
                m_nextId = Math.max(m_nextId, t.id + 1);
            } else if (f[0].equals("follow")) {
                m_follows.add((f[1] + ">" + f[2]).toLowerCase(Locale.US));
            }
        }
        m_tweets.sort((a, b) -> Long.compare(b.id, a.id));
    }

    synchronized StubServer.Reply reply(String host, String path, Map<String, String> p, String authorization) {
        if (host.equals("search.twitter.com")) {
            // Unlike Twitter's search, which allowed at most 100 results per page, rpp has no
            // upper limit here, since_id is ignored and the page is always 1.
            return path.equals("/search.json") ? json(search(p.get("q"), p.containsKey("rpp") ? Integer.parseInt(p.get("rpp")) : 15)) : null;
        }
        if (path.equals("/oauth/request_token")) {
            m_tokens++;
            String callback = oauthParam(authorization, "oauth_callback");
            m_callbacks.put("rt" + m_tokens, callback == null ? "twitterapp://connect" : callback);
            return text("oauth_token=rt" + m_tokens + "&oauth_token_secret=rs" + m_tokens + "&oauth_callback_confirmed=true");
        }
        if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            String token = p.get("oauth_token");
            String callback = m_callbacks.containsKey(token) ? m_callbacks.get(token) : "twitterapp://connect";
            String link = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=v" + token;
            return new StubServer.Reply(200, "text/html; charset=utf-8", "<html><body><h3>Twitter (stub)</h3><p>Autorizar a la app a usar la cuenta @"
                    + m_me.screenName + "</p><p><a id=\"allow\" href=\"" + StubServer.esc(link) + "\">Autorizar app</a></p></body></html>");
        }
        if (path.equals("/oauth/access_token")) {
            m_tokens++;
            return text("oauth_token=" + m_me.id + "-at" + m_tokens + "&oauth_token_secret=as" + m_tokens + "&user_id=" + m_me.id
                    + "&screen_name=" + m_me.screenName);
        }
        if (path.equals("/1/users/show.json")) {
            User u = p.containsKey("user_id") ? userById(Long.parseLong(p.get("user_id"))) : user(p.get("screen_name"));
            return u == null ? notFound(path) : json(userJson(u));
        }
        if (path.equals("/1/account/verify_credentials.json")) {
            // The Authorization header is never checked and the "me" user is always returned,
            // whereas Twitter answers 401 to missing or bad credentials.
            return json(userJson(m_me));
        }
        if (path.equals("/1/friendships/exists.json")) {
            return json(String.valueOf(m_follows.contains((p.get("user_a") + ">" + p.get("user_b")).toLowerCase(Locale.US))));
        }
        if (path.equals("/1/friendships/create.json")) {
            User u = p.containsKey("user_id") ? userById(Long.parseLong(p.get("user_id"))) : user(p.get("screen_name"));
            if (u == null) {
                return notFound(path);
            }
            m_follows.add((m_me.screenName + ">" + u.screenName).toLowerCase(Locale.US));
            return json(userJson(u));
        }
        if (path.equals("/1/statuses/update.json")) {
            // No empty, over-length or duplicate-status check is made here, while Twitter refused
            // such updates.
            Tweet t = newTweet(p.get("status"));
            if (p.containsKey("in_reply_to_status_id")) {
                Tweet original = tweet(Long.parseLong(p.get("in_reply_to_status_id")));
                t.inReplyTo = Long.parseLong(p.get("in_reply_to_status_id"));
                t.toUser = original == null ? null : original.from;
            }
            return json(statusJson(t, true));
        }
        Matcher rt = Pattern.compile("/1/statuses/retweet/(\\d+)\\.json").matcher(path);
        if (rt.matches()) {
            Tweet original = tweet(Long.parseLong(rt.group(1)));
            if (original == null) {
                return notFound(path);
            }
            Tweet t = newTweet("RT @" + original.from.screenName + ": " + original.text);
            t.retweeted = original;
            return json(statusJson(t, true));
        }
        return null;
    }

    // Search: "from:<user>" matches the author, any other word must appear in the text (case-insensitive; any word may match)
    private String search(String q, int rpp) {
        StringBuilder results = new StringBuilder();
        int n = 0;
        for (Tweet t : m_tweets) {
            boolean match = false;
            // Twitter's search requires every word unless the words are joined by OR; here one
            // matching word or from: term is enough, and OR itself is skipped.
            for (String word : q.trim().split("\\s+")) {
                if (word.equalsIgnoreCase("OR")) {
                    continue;
                }
                if (word.toLowerCase(Locale.US).startsWith("from:")) {
                    match |= t.from.screenName.equalsIgnoreCase(word.substring(5));
                } else {
                    match |= t.text.toLowerCase(Locale.US).contains(word.toLowerCase(Locale.US));
                }
            }
            if (match && n < rpp) {
                results.append(n++ == 0 ? "" : ",").append(searchJson(t));
            }
        }
        long maxId = m_tweets.isEmpty() ? 0 : m_tweets.get(0).id;
        String encoded = URLEncoder.encode(q, StandardCharsets.UTF_8);
        return "{\"completed_in\":0.012,\"max_id\":" + maxId + ",\"max_id_str\":\"" + maxId + "\",\"page\":1,\"query\":\"" + encoded
                + "\",\"refresh_url\":\"?since_id=" + maxId + "&q=" + encoded + "\",\"results\":[" + results + "],\"results_per_page\":"
                + rpp + ",\"since_id\":0,\"since_id_str\":\"0\"}";
    }

    private String searchJson(Tweet t) {
        // iso_language_code is always "es" and every place is given as a US city, while Twitter
        // sets these for each tweet.
        return "{\"created_at\":" + q(date("EEE, dd MMM yyyy HH:mm:ss Z", t.createdAt)) + ",\"from_user\":" + q(t.from.screenName)
                + ",\"from_user_id\":" + t.from.id + ",\"from_user_id_str\":\"" + t.from.id + "\",\"from_user_name\":" + q(t.from.name)
                + ",\"geo\":null,\"place\":" + (t.place == null ? "null" : "{\"id\":\"p" + t.id + "\",\"name\":" + q(t.place.split(",")[0])
                + ",\"full_name\":" + q(t.place) + ",\"place_type\":\"city\",\"country\":\"United States\",\"country_code\":\"US\"}")
                + ",\"id\":" + t.id + ",\"id_str\":\"" + t.id + "\",\"iso_language_code\":\"es\",\"metadata\":{\"result_type\":\"recent\"}"
                + ",\"profile_image_url\":" + q(profileImage(t.from)) + ",\"source\":\"&lt;a href=&quot;http://twitter.com/&quot;&gt;web&lt;/a&gt;\""
                + ",\"text\":" + q(t.text) + ",\"to_user\":" + (t.toUser == null ? "null" : q(t.toUser.screenName))
                + ",\"to_user_id\":" + (t.toUser == null ? "null" : String.valueOf(t.toUser.id))
                + ",\"to_user_name\":" + (t.toUser == null ? "null" : q(t.toUser.name))
                + (t.inReplyTo < 0 ? "" : ",\"in_reply_to_status_id\":" + t.inReplyTo) + "}";
    }

    private String statusJson(Tweet t, boolean withUser) {
        // favorited, retweeted and retweet_count are fixed at false and 0 whatever has been
        // posted, unlike Twitter, which reports the current state.
        return "{\"created_at\":" + q(date("EEE MMM dd HH:mm:ss Z yyyy", t.createdAt)) + ",\"id\":" + t.id + ",\"id_str\":\"" + t.id
                + "\",\"text\":" + q(t.text) + ",\"source\":\"web\",\"truncated\":false,\"in_reply_to_status_id\":"
                + (t.inReplyTo < 0 ? "null" : String.valueOf(t.inReplyTo)) + ",\"in_reply_to_user_id\":"
                + (t.toUser == null ? "null" : String.valueOf(t.toUser.id)) + ",\"in_reply_to_screen_name\":"
                + (t.toUser == null ? "null" : q(t.toUser.screenName)) + ",\"favorited\":false,\"retweeted\":false,\"retweet_count\":0"
                + ",\"geo\":null,\"coordinates\":null,\"place\":null,\"contributors\":null"
                + (withUser ? ",\"user\":" + userJson(t.from) : "")
                + (t.retweeted == null ? "" : ",\"retweeted_status\":" + statusJson(t.retweeted, true)) + "}";
    }

    private String userJson(User u) {
        int statuses = 0;
        int followers = 0;
        for (Tweet t : m_tweets) {
            statuses += t.from == u ? 1 : 0;
        }
        for (String f : m_follows) {
            followers += f.endsWith(">" + u.screenName.toLowerCase(Locale.US)) ? 1 : 0;
        }
        // Only followers and statuses are counted from the in-memory data; friends, listed and
        // favourites counts are always 0, and created_at is one fixed date for every user.
        return "{\"id\":" + u.id + ",\"id_str\":\"" + u.id + "\",\"name\":" + q(u.name) + ",\"screen_name\":" + q(u.screenName)
                + ",\"location\":" + q(u.location) + ",\"description\":" + q(u.description) + ",\"url\":null,\"protected\":false"
                + ",\"profile_image_url\":" + q(profileImage(u)) + ",\"profile_image_url_https\":" + q(profileImage(u))
                + ",\"followers_count\":" + followers + ",\"friends_count\":0,\"listed_count\":0,\"favourites_count\":0"
                + ",\"statuses_count\":" + statuses + ",\"created_at\":\"Mon Jan 09 15:00:00 +0000 2012\",\"utc_offset\":-18000"
                + ",\"time_zone\":\"Eastern Time (US & Canada)\",\"geo_enabled\":false,\"verified\":false,\"lang\":\"es\""
                + ",\"contributors_enabled\":false,\"is_translator\":false,\"follow_request_sent\":false"
                + ",\"profile_background_color\":\"C0DEED\",\"profile_background_image_url\":null,\"profile_background_image_url_https\":null"
                + ",\"profile_background_tile\":false,\"profile_link_color\":\"0084B4\",\"profile_sidebar_border_color\":\"C0DEED\""
                + ",\"profile_sidebar_fill_color\":\"DDEEF6\",\"profile_text_color\":\"333333\",\"profile_use_background_image\":false"
                + ",\"show_all_inline_media\":false}";
    }

    private Tweet newTweet(String text) {
        Tweet t = new Tweet();
        t.id = m_nextId++;
        t.from = m_me;
        t.createdAt = new Date();
        t.text = text;
        m_tweets.add(0, t);
        return t;
    }

    private User user(String screenName) {
        return screenName == null ? null : m_users.get(screenName.toLowerCase(Locale.US));
    }

    private User userById(long id) {
        for (User u : m_users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private Tweet tweet(long id) {
        for (Tweet t : m_tweets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    private static String profileImage(User u) {
        return "http://images.newsapp.example/img/tw-" + u.screenName + ".png";
    }

    /** A parameter of the OAuth Authorization header (e.g. oauth_callback), URL-decoded. */
    private static String oauthParam(String authorization, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static String date(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static StubServer.Reply json(String body) {
        return new StubServer.Reply(200, "application/json; charset=utf-8", body);
    }

    private static StubServer.Reply text(String body) {
        return new StubServer.Reply(200, "text/plain; charset=utf-8", body);
    }

    private static StubServer.Reply notFound(String path) {
        return new StubServer.Reply(404, "application/json; charset=utf-8",
                "{\"error\":\"Not found\",\"request\":" + q(path) + "}");
    }
}
