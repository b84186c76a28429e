/*
 * Listens to posted status-bar notifications and, for ones from the package in AppConfig, sends
 * their "Mark as read" action. Each notification's title and text are read from its extras and
 * stripped of status lines, group prefixes and bracketed counters. The title is then reduced to a
 * bare sender number. That number and the text are looked up through the SQLiteHandler created in
 * onCreate, and, depending on API level, the lookup result, call text and notification tag, each
 * action labelled "Mark as read" has its PendingIntent sent. The context and db fields are set in
 * onCreate and read on every posted notification without null checks, so onCreate must run first.
 */
package com.cyverix.marknotificationasread;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationService extends NotificationListenerService {

    /**
     * Application context captured in onCreate; used to read the default shared preferences.
     */
    private Context context;
    /**
     * Database helper created in onCreate; its getLastInsertedRecord answers whether the current
     * sender and text are already stored.
     */
    SQLiteHandler db;
    public String linkForImage;

    @Override
    public void onCreate() {
        // The base setup runs first; both fields are assigned here because onNotificationPosted
        // dereferences them without checking for null.
        super.onCreate();
        context = getApplicationContext();
        db = new SQLiteHandler(getApplicationContext());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Any exception inside this block ends handling of the current notification; the outer
        // catch logs it.
        try {

            // A null notification, or one with null extras, falls through and is ignored silently.
            if (sbn != null)
                if (sbn.getNotification().extras != null) {
                    // Calling equals on the constant keeps a null package name from throwing;
                    // notifications from other packages are ignored.
                    if (AppConfig.PACKAGE_WHATSAPP.equals(sbn.getPackageName())) {

                        String text_text;
                        Bundle b = sbn.getNotification().extras;
                        // String.valueOf turns a missing title into "null", so startsWith cannot
                        // throw; titles starting with "Checking" or "Deleting" end handling here.
                        if (b != null && !String.valueOf(b.getString("android.title")).startsWith("Checking")
                                && !String.valueOf(b.getString("android.title")).startsWith("Deleting")) {
                            // A missing title becomes an empty string, which sends it down the
                            // fallback below that takes the sender from the text.
                            String title_text = b.getString("android.title") == null ? ""
                                    : b.getString("android.title");
                            // The text is kept only when present and not starting with "Sending"
                            // or "Checking"; otherwise it is empty.
                            text_text = (b.getCharSequence("android.text") != null
                                    && !b.getCharSequence("android.text").toString().startsWith("Sending")
                                    && !b.getCharSequence("android.text").toString().startsWith("Checking"))
                                            ? b.getCharSequence("android.text").toString()
                                            : "";
                            // When the extras carry android.textLines, the last non-null line
                            // replaces the text; otherwise the value from above is kept.
                            text_text = getNotificationTextLegacy(sbn.getNotification(), text_text);
                            // A blank or app-name title is replaced by the part of the text before
                            // its first colon, and the text by the part after it. Example: title
                            // "WhatsApp" and text "Alice: hi" give title "Alice" and text " hi",
                            // with the leading space kept.
                            if (title_text == null || title_text.isEmpty() || "WhatsApp".equals(title_text.trim())
                                    || "WhatsApp Business".equals(title_text.trim())) {
                                title_text = getTitleLegacy(text_text);
                                text_text = fixTextLegacy(text_text);
                            }

                            // If the fallback still leaves the app name as the title, there is no
                            // sender to act on, so handling stops.
                            if ("WhatsApp".equals(title_text.trim())
                                    || "WhatsApp Business".equals(title_text.trim()))
                                return;

                            String[] text_comp = text_text.split(" ");
                            if (text_comp != null && text_comp.length > 0 && text_comp[0] != null) {
                            }

                            // to handle messages from groups
                            if (title_text.contains("@")) {
                                // Splits on the first "@": title "Bob @ Team" with text "hi"
                                // becomes title "Team" and text "Bob: hi". An "@" at index 0 gives
                                // an empty sender prefix.
                                String title_p1 = title_text.substring(0, title_text.indexOf("@")).trim();
                                title_text = title_text.substring(title_text.indexOf("@") + 1).trim();
                                text_text = title_p1 + ": " + text_text;
                            }

                            // Runs only above API 23 (Marshmallow), so lower versions keep any
                            // bracketed counter and colon in the title.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                // remove the trailing info of the new messages from the same sender
                                title_text = removeXnewMessageFromSender(title_text);
                                // A title equal to the literal CODE_IGNORE_ME skips the colon
                                // trimming and the colon check.
                                if (!"CODE_IGNORE_ME".equals(title_text)) {
                                    // Trimming first lets a title that ends in a colon plus two
                                    // characters pass the colon check that follows.
                                    title_text = removeColFromTitle(title_text);

                                    // Any colon still left means the title is not a plain sender
                                    // name, and the notification is dropped.
                                    if (title_text.contains(":")) {
                                        return;
                                    }
                                }
                            }

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String force_stop_app_and_service = preferences.getString("force_stop_app_and_service",
                                    "");

                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                            String whatsapp_autoresponder_number = sp.getString("whatsapp_autoresponder_number", " ");

                            // A title containing "missed" in any letter case skips normalisation,
                            // the lookup and the action.
                            if (title_text.toLowerCase().indexOf("missed") == -1) {

                                // reduce the title to the sender's bare number
                                title_text = title_text.replaceAll("\\s+", "");
                                title_text = title_text.trim();
                                // Worked through with "+44 7700-900.123": whitespace removal gives
                                // "+447700-900.123", dropping the leading plus gives
                                // "447700-900.123", and the next replace strips - and . to leave
                                // "447700900123".
                                if (title_text.startsWith("+"))
                                    title_text = title_text.substring(1);
                                title_text = title_text.replaceAll("[-+.^:,]", "");
                                title_text = title_text.trim();
                                // Removes every character that is not an ASCII letter, a digit,
                                // whitespace or '+'. A name such as "Alice Smith" is already
                                // "AliceSmith" by this point, and accented letters or emoji
                                // vanish.
                                title_text = title_text.replaceAll("[^a-zA-Z0-9\\s+]", "");

                                // Straight apostrophes become typographic ones before the lookup,
                                // so the query compares against text in that form.
                                String key_received_message = text_text.replace("'", "’");

                                /* check for duplicate enquiries based on status, number and text message */
                                key_received_message = key_received_message.trim();
                                // True when a RECEIVED_MESSAGES row with this number and exact
                                // text has all_status other than '1'; a query failure throws to
                                // the outer catch.
                                boolean already_recorded = db.getLastInsertedRecord(title_text.trim(),
                                        key_received_message);

                                // Branch for API 21 (Lollipop) and above; the else branch covers
                                // older versions with a looser condition.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    // Fires only when no matching row exists and either the text
                                    // is exactly an incoming voice or video call, ignoring case,
                                    // or the notification has a tag; untagged ordinary messages
                                    // are skipped.
                                    if (((key_received_message.trim().equalsIgnoreCase("Incoming voice call")
                                            || key_received_message.trim().equalsIgnoreCase("Incoming video call"))
                                            && !already_recorded)
                                            || (!already_recorded && sbn.getTag() != null)) {

                                        // Only titles longer than seven characters go on, which
                                        // also rules out empty ones; "447700900123" (12) passes
                                        // while "Alice" (5) does not.
                                        if (title_text.length() > 7
                                                && !title_text.isEmpty()) {
                                            try {
                                                // No actions means nothing to send, so handling ends
                                                // here.
                                                if (sbn.getNotification().actions == null) {
                                                    return;
                                                }
                                                Notification.Action[] actions = sbn.getNotification().actions;
                                                // Each action whose label equals "Mark as read",
                                                // ignoring case, has its PendingIntent sent; a label
                                                // in another language never matches.
                                                for (Notification.Action act : actions) {

                                                    // Logs every action label at error level, whether or
                                                    // not it matches.
                                                    Log.e("HEllo", "" + act.title);
                                                    // A null action title throws here; the catch below
                                                    // logs it and the remaining actions are not visited.
                                                    if (act.title.toString().equalsIgnoreCase("Mark as read")) {

                                                        PendingIntent intent = act.actionIntent;
                                                        try {
                                                            // Sending fires the action on behalf of the posting
                                                            // app; a cancelled intent is logged and the loop
                                                            // moves on to the next action.
                                                            intent.send();
                                                        } catch (PendingIntent.CanceledException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                }

                                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                    // Below API 21, any call notification qualifies even if
                                    // already recorded, and any unrecorded message qualifies
                                    // without needing a tag.
                                    if (key_received_message.trim().equalsIgnoreCase("Incoming voice call")
                                            || key_received_message.trim().equalsIgnoreCase("Incoming video call")
                                            || !already_recorded) {

                                        if (title_text.length() > 7
                                                && !title_text.isEmpty()) {

                                            try {
                                                // Unlike the newer branch, missing actions are just
                                                // skipped rather than ending the method early.
                                                if (sbn.getNotification().actions != null) {
                                                    Notification.Action[] actions = sbn.getNotification().actions;
                                                    for (Notification.Action act : actions) {

                                                        Log.e("HEllo", "" + act.title);
                                                        if (act.title.toString().equalsIgnoreCase("Mark as read")) {
                                                            PendingIntent intent = act.actionIntent;
                                                            try {
                                                                intent.send();
                                                            } catch (PendingIntent.CanceledException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }
                }
        }

        catch (
                Exception ex) {
            // Any runtime failure, including one from the database lookup, is logged and the
            // notification is left as is.
            ex.printStackTrace();
        }
    }

    /**
     * Removals need no handling; nothing is tracked per notification.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Delegates to the base class, whose binder is what the system uses to connect to the
        // listener.
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Returns the last non-null entry of android.textLines, or default_text when there is none;
     * for example, lines ["a", "b", null] give "b".
     */
    private String getNotificationTextLegacy(Notification n, String default_text) {
        String ret = "";

        if (n != null && n.extras != null) {
            CharSequence[] messages = n.extras.getCharSequenceArray("android.textLines");

            if (messages != null)
                for (CharSequence msg : messages)
                    if (msg != null)
                        ret = msg.toString();
        }

        if (ret == null || ret.isEmpty())
            ret = default_text;
        return ret;
    }

    /**
     * Returns the text before the first colon when that colon is past index 0, and otherwise the
     * input unchanged. "Alice: hi" gives "Alice", while ":hi" stays ":hi".
     */
    private String getTitleLegacy(String str) {
        String ret = str;
        if (ret != null)
            if (ret.indexOf(":") > 0)
                ret = ret.substring(0, ret.indexOf(":"));
        return ret;
    }

    /**
     * Returns the text after the first colon when that colon is past index 0 and not the last
     * character. "Alice: hi" gives " hi", while "Alice:" is returned unchanged.
     */
    private String fixTextLegacy(String str) {
        String ret = str;
        if (ret != null)
            if (ret.indexOf(":") > 0)
                if (ret.indexOf(":") != ret.length() - 1)
                    ret = ret.substring(ret.indexOf(":") + 1);
        return ret;
    }

    private String removeXnewMessageFromSender(String ret) {
        // Works on the last "(" and the last ")" after it. Every occurrence of the cut span is removed
        // from the title.
        if (ret != null && ret.contains("(") && ret.lastIndexOf(")") > ret.lastIndexOf("(")) {
            // Example: "Alice (2 messages)" gives "Alice " with its trailing space; a title
            // without a ")" after its last "(" is returned unchanged.
            int first_index = ret.lastIndexOf("(");
            int second_index = ret.lastIndexOf(")");
            ret = ret.replace(ret.substring(first_index, second_index + 1), "");
        }
        return ret;
    }

    /**
     * Trims the title and drops a colon that is third from the end, together with the two
     * characters after it; titles of three or fewer characters are only trimmed. A null argument
     * makes length() throw, which the catch turns into a null return.
     */
    private String removeColFromTitle(String ret) {
        ret = ret == null ? null : ret.trim();
        try {
            if (ret.length() > 3) {
                // Example: "Team: 5" has length 7 and ':' at index 4, so it becomes "Team".
                if (ret.charAt(ret.length() - 3) == ':') {
                    ret = ret.substring(0, ret.length() - 3);

                }
            }

        } catch (Exception ex) {
            return ret;
        }
        return ret;
    }

}
