/*
 * Drives NotificationService under Robolectric by building notifications that carry a Reply and a
 * Mark as read action, handing them to onNotificationPosted, and checking which action's broadcast
 * went out. The received helper writes rows into RECEIVED_MESSAGES through the service's db
 * helper, so tests can control which incoming messages count as already recorded. Other tests
 * inspect the created and upgraded schema, the name lookup and the manifest binding. setUp creates
 * a fresh service for every test, and tearDown closes its database.
 */
package com.cyverix.marknotificationasread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * SENDER is the notification title form, and NUMBER holds the same digits without the plus
     * sign and spaces, which is the form the seeded rows must use to match it.
     */
    private static final String SENDER = "+91 98765 43210";
    private static final String NUMBER = "919876543210";

    private NotificationService service;
    /**
     * Counts the notifications posted in a test, giving each call its own notification id and its
     * own Mark as read action.
     */
    private int posted;

    @Before
    public void setUp() {
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    @After
    public void tearDown() {
        service.db.close();
    }

    /** Posts a notification with "Reply" and "Mark as read" actions; true when "Mark as read" was sent. */
    private boolean markedAsRead(String pkg, String title, String text, CharSequence... lines) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps every broadcast sent during a test, so a unique action per call stops
        // an earlier call's broadcast from being counted again; the third call, for example, looks
        // only for "read3".
        String read = "read" + (++posted);
        Notification.Builder builder = new Notification.Builder(app, "messages").setContentTitle(title)
                .setContentText(text)
                .addAction(new Notification.Action.Builder(null, "Reply", broadcast(app, "reply")).build())
                .addAction(new Notification.Action.Builder(null, "Mark as read", broadcast(app, read)).build());
        Notification notification = builder.build();
        // Text lines are added only when given, so tests without them exercise the plain content
        // text alone.
        if (lines.length > 0)
            notification.extras.putCharSequenceArray(Notification.EXTRA_TEXT_LINES, lines);
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, posted, "tag", 1, 1, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        boolean sent = false;
        // Any Reply broadcast fails the test at once; the result is true only when this call's own
        // action was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("reply".equals(intent.getAction()));
            sent |= read.equals(intent.getAction());
        }
        return sent;
    }

    private static PendingIntent broadcast(Application app, String action) {
        // Every call shares request code 0, but the distinct actions keep the intents apart;
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private void received(String number, String message, String allStatus) {
        service.db.getWritableDatabase().execSQL(
                "INSERT INTO RECEIVED_MESSAGES (received_from_number, received_message, all_status) VALUES (?, ?, ?)",
                new Object[] { number, message, allStatus });
    }

    @Test
    public void marksWhatsAppBusinessMessagesAsRead() {
        assertTrue(markedAsRead(AppConfig.PACKAGE_WHATSAPP, SENDER, "Hello"));
        // The same title and text from a different package get no reply, so only AppConfig's
        // package is acted on.
        assertFalse(markedAsRead("com.whatsapp", SENDER, "Hello"));
    }

    @Test
    public void titleRules() {
        String pkg = AppConfig.PACKAGE_WHATSAPP;
        // the sender is folded out of the text
        assertTrue(markedAsRead(pkg, "WhatsApp Business", SENDER + ": hi"));
        // "Ann" is three characters, under the length limit, so the generic title's folded sender
        // is ignored.
        assertFalse(markedAsRead(pkg, "WhatsApp Business", "Ann: hi"));
        // a group's name is the sender, and the member goes into the message
        received("TeamAlpha", "Annabelle: hi", "0");
        // The seeded row holds "TeamAlpha" without its space and the member-prefixed text, so a
        // false result shows both match after cleanup and the message is skipped.
        assertFalse(markedAsRead(pkg, "Annabelle @ Team Alpha", "hi"));
        // the "(2 messages)" tail is not part of the sender
        assertFalse(markedAsRead(pkg, "Ann (2 messages)", "hi"));
        // seven characters or fewer after cleanup, and missed calls, are left alone
        assertTrue(markedAsRead(pkg, "+12 345-678", "hi"));
        // "+12 345-678" cleans to the eight digits "12345678" and is handled, while "+12 345-67"
        // leaves seven and is not.
        assertFalse(markedAsRead(pkg, "+12 345-67", "hi"));
        assertFalse(markedAsRead(pkg, "Missed voice call", SENDER));
    }

    @Test
    public void skipsMessagesAlreadyRecorded() {
        String pkg = AppConfig.PACKAGE_WHATSAPP;
        // The stored text uses a curly apostrophe and the notification a straight one, so the
        // false result below shows the two are treated as equal.
        received(NUMBER, "it’s here", "0");
        received(NUMBER, "done", "1");
        assertFalse(markedAsRead(pkg, SENDER, "it's here"));
        // the last text line is the message compared
        assertFalse(markedAsRead(pkg, SENDER, "2 new messages", "first", "it's here"));
        // Here the last line is "second", which has no row, so the message is marked even though
        // "it's here" appears earlier.
        assertTrue(markedAsRead(pkg, SENDER, "it's here", "it's here", "second"));
        // a row whose all_status is '1' does not count
        assertTrue(markedAsRead(pkg, SENDER, "done"));
    }

    @Test
    public void createsAndUpgradesTheDatabase() {
        SQLiteDatabase db = service.db.getWritableDatabase();
        // Eleven uppercase-named tables are expected right after creation.
        assertEquals(11, tables(db));
        received(NUMBER, "hi", "0");
        // Moving from version 1 to 2 must rebuild the same tables and drop the seeded row, as the
        // count of zero below checks.
        service.db.onUpgrade(db, 1, 2);
        assertEquals(11, tables(db));
        Cursor rows = db.rawQuery("SELECT * FROM RECEIVED_MESSAGES", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    private static int tables(SQLiteDatabase db) {
        // The upper(name) filter leaves out lowercase built-ins such as android_metadata and
        // sqlite_sequence.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = upper(name)",
                null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void looksNamesUpByNumber() {
        SQLiteDatabase db = service.db.getWritableDatabase();
        for (String name : new String[] { "Ann", "Annabelle" })
            db.execSQL("INSERT INTO CROSS_CHECK (name, received_from_number) VALUES (?, ?)",
                    new Object[] { name, NUMBER });
        // Both names share one number, and the lookup is expected to give "Annabelle", the second
        // row inserted.
        assertEquals("Annabelle", service.db.getNamefromNumber(NUMBER));
        // A number with no CROSS_CHECK row comes back unchanged.
        assertEquals("12345678", service.db.getNamefromNumber("12345678"));
    }

    @Test
    public void androidBindsTheListenerAndRestartsIt() {
        List<ResolveInfo> services = service.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService"), 0);
        assertEquals(1, services.size());
        assertEquals(NotificationService.class.getName(), services.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", services.get(0).serviceInfo.permission);
        // A null intent is what a sticky service gets when the system restarts it, and
        // START_STICKY is expected either way.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
