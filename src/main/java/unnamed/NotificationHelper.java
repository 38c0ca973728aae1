/*
 * Turns call and push events into Android notifications and keeps the local state that decides
 * whether they show. Incoming calls start IncomingCallRingtoneService and arm a timeout alarm, and
 * buildIncomingCallNotification assembles the call-style alert with answer, decline, open and
 * full-screen intents. handlePushMessage accepts a push only when the stored origin has a session
 * token and the user id matches. It then either applies a read receipt through markActivityRead or
 * posts an activity notification and records its id through pruneAndStoreReceipt. Three preference
 * files are shared: "prism.call_notifications" holds origin and userId,
 * "prism.activity_notifications" maps ids to expiry times, and "prism.activity_read_receipts" maps
 * target URLs to read marks.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

import prism4.ai.by.lawestro.CallNotificationReceiver;
import prism4.ai.by.lawestro.IncomingCallActivity;
import prism4.ai.by.lawestro.IncomingCallRingtoneService;
import prism4.ai.by.lawestro.MainActivity;
import prism4.ai.by.lawestro.OngoingCallService;
import prism4.ai.by.lawestro.PrismFirebaseMessagingService;
import prism4.ai.by.lawestro.R;

/**
 * Holds only static methods; besides the call and activity logic, many methods near the end
 * forward a single value to a platform setter.
 */
public abstract class NotificationHelper {
   /**
    * Rings only when notifications are enabled and the incoming call channel is not blocked;
    * otherwise it returns without starting anything. The channel is created before the check so
    * the importance read back is the one the user has set. Below API 26 the helper returns null,
    * which passes the check. The ringing intent carries the call key under "prism.call.key", the
    * same extra name the built call notification stores.
    */
   public static void scheduleIncomingCall(Context context0, CallNotification callNotification0) {
      if (new NotificationManagerWrapper(context0).manager.areNotificationsEnabled()) {
         NotificationChannel notificationChannel0 = NotificationHelper.createIncomingCallChannel(context0);
         // Skip ringing when the user has blocked the incoming call channel.
         if (Build.VERSION.SDK_INT < 26 || notificationChannel0 == null || notificationChannel0.getImportance() != 0) {
            IncomingCallRingtoneService currentService = IncomingCallRingtoneService.instance;
            String string0 = callNotification0.key();
            ContextCompat.startService(context0, new Intent(context0, IncomingCallRingtoneService.class).setAction("prism4.ai.by.lawestro.RING_INCOMING_CALL").putExtra("prism.call.key", string0));
            // The "timeout" action reaches CallNotificationReceiver as a broadcast when the alarm
            // set below fires.
            Intent intent1 = CallNotificationHelper.createCallIntent(context0, callNotification0, "timeout", CallNotificationReceiver.class);
            PendingIntent pendingIntent0 = PendingIntent.getBroadcast(context0, 0, intent1, 201326592);
            long long0 = callNotification0.expiresAt;
            // expiresAt is an absolute time on the System.currentTimeMillis clock, the same clock
            // buildIncomingCallNotification subtracts from it. The allow-while-idle variant lets
            // the timeout fire while the device is dozing.
            context0.getSystemService(AlarmManager.class).setAndAllowWhileIdle(0, long0, pendingIntent0);
            return;
         }
      }
   }

   public static void startForeground(Context context0, Intent intent0) {
      context0.startForegroundService(intent0);
   }

   /**
    * Guards run in a fixed order, and the first failing one reports a hint through
    * ErrorReporter.info instead of playing. They fail when notifications are disabled, the call
    * channel is blocked, an incoming call is still listed, an ongoing call service is alive, or a
    * previous test is still sounding. Only when all pass does it ask the ringtone service to play
    * a test with a five-second deadline.
    */
   public static void playTestCallSound(Context context0) {
      NotificationManagerWrapper notificationManagerWrapper0 = new NotificationManagerWrapper(context0);
      if (notificationManagerWrapper0.manager.areNotificationsEnabled()) {
         NotificationChannel notificationChannel1 = NotificationHelper.createIncomingCallChannel(context0);
         if (Build.VERSION.SDK_INT >= 26 && notificationChannel1 != null && notificationChannel1.getImportance() == 0) {
            ErrorReporter.info("Allow incoming call notifications before testing call sound.");
            return;
         }

         if (CallNotificationHelper.listActiveCalls(context0).isEmpty()) {
            OngoingCallService ongoingService = OngoingCallService.instance;
            if (OngoingCallService.instance == null) {
               IncomingCallRingtoneService currentService = IncomingCallRingtoneService.instance;
               IncomingCallRingtoneService incomingCallRingtoneService0 = IncomingCallRingtoneService.instance;
               // A sound test is still playing.
               if ((incomingCallRingtoneService0 == null ? 0L : incomingCallRingtoneService0.testExpiresAt) > System.currentTimeMillis()) {
                  return;
               }

               Intent intent0 = new Intent(context0, IncomingCallRingtoneService.class).setAction("prism4.ai.by.lawestro.TEST_CALL_SOUND");
               long long0 = System.currentTimeMillis();
               // The extra is an absolute deadline: at now = 1,000,000 it is 1,005,000. The
               // running service's testExpiresAt is what the check above compares to the clock to
               // turn away repeated requests.
               ContextCompat.startService(context0, intent0.putExtra("prism.call-sound-test.expiresAt", long0 + 5000L));
               return;
            }

            ErrorReporter.info("Finish the current call before testing call sound.");
            return;
         }

         ErrorReporter.info("Wait for the incoming call to finish before testing call sound.");
         return;
      }

      ErrorReporter.info("Allow notifications before testing call sound.");
   }

   /**
    * Keeps one read mark per target URL that only moves forward, then cancels the posted activity
    * notifications for that target that the mark covers. A missing mark reads as -1, so any
    * readThrough of 0 or more advances it; a receipt at or below the stored mark changes and
    * cancels nothing. Example: with 100 stored, a receipt of 150 stores 150, cancels a matching
    * notification with occurredAt 120 and keeps one with occurredAt 200. The mark also makes
    * handlePushMessage drop later pushes for the target that occurred at or before it.
    */
   public static void markActivityRead(Context context0, ReadReceipt readReceipt0) {
      SharedPreferences sharedPreferences0 = context0.getSharedPreferences("prism.activity_read_receipts", 0);
      String s = readReceipt0.target;
      long long0 = sharedPreferences0.getLong(s, -1L);
      long long1 = readReceipt0.readThrough;
      if (long0 < long1) {
         // The value is read again and maxed with the receipt so the write can never lower the
         // mark.
         long long2 = Math.max(sharedPreferences0.getLong(s, -1L), long1);
         sharedPreferences0.edit().putLong(s, long2).apply();
         NotificationManager notificationManager0 = context0.getSystemService(NotificationManager.class);

         // Matches on the tag prefix and on the extras written when the notification was posted. A
         // notification without the occurredAt extra defaults to Long.MAX_VALUE and is never
         // cancelled here.
         for (StatusBarNotification statusBarNotification0 : notificationManager0.getActiveNotifications()) {
            Bundle bundle0 = statusBarNotification0.getNotification().extras;
            String s1 = statusBarNotification0.getTag();
            if (s1 != null && StringsKt.startsWith(s1, "prism.activity:", false) && CommonUtils.areEqual(bundle0.getString("prism.activity.target"), s) && bundle0.getLong("prism.activity.occurredAt", 0x7FFFFFFFFFFFFFFFL) <= long2) {
               notificationManager0.cancel(statusBarNotification0.getTag(), statusBarNotification0.getId());
            }
         }
      }
   }

   /**
    * Removes every posted notification whose tag has the activity prefix, then empties both the
    * id-to-expiry store and the read marks. Afterwards a redelivered push with an old id no longer
    * counts as a duplicate, and no earlier read mark suppresses it.
    */
   public static void clearActivityNotifications(Context context0) {
      NotificationManager notificationManager0 = context0.getSystemService(NotificationManager.class);

      for (StatusBarNotification statusBarNotification0 : notificationManager0.getActiveNotifications()) {
         String s = statusBarNotification0.getTag();
         if (s != null && StringsKt.startsWith(s, "prism.activity:", false)) {
            notificationManager0.cancel(statusBarNotification0.getTag(), statusBarNotification0.getId());
         }
      }

      context0.getSharedPreferences("prism.activity_notifications", 0).edit().clear().apply();
      context0.getSharedPreferences("prism.activity_read_receipts", 0).edit().clear().apply();
   }

   /**
    * Uses the channel-taking constructor, which the platform provides from API 26.
    */
   public static Notification.Builder createNotificationBuilder(Context context, String channel) {
      return new Notification.Builder(context, channel);
   }

   /**
    * The bitmap is used as an adaptive icon, so the launcher may mask and crop its outer edges.
    */
   public static Icon createAdaptiveIcon(Bitmap bitmap0) {
      return Icon.createWithAdaptiveBitmap(bitmap0);
   }

   /**
    * Re-creates the incoming call channel on every call and returns the channel the system now
    * holds under "prism.incoming_calls.v1". Re-creating an existing channel does not override
    * importance or sound that the user has changed, so callers see the user's settings when they
    * check for a blocked channel. Returns null below API 26, where channels do not exist.
    */
   public static NotificationChannel createIncomingCallChannel(Context context) {
      NotificationManager notificationManager0 = context.getSystemService(NotificationManager.class);
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationBuilderCompat.doNothing();
         NotificationChannel notificationChannel0 = ChannelFactory.createIncomingCallChannel();
         notificationChannel0.setDescription("Telegram and WhatsApp incoming calls");
         notificationChannel0.enableVibration(true);
         // Sound and audio attributes only take effect when the channel is first created; later
         // calls cannot change them on an existing channel.
         notificationChannel0.setSound(RingtoneManager.getDefaultUri(1), new android.media.AudioAttributes.Builder().setContentType(4).setUsage(6).build());
         notificationManager0.createNotificationChannel(notificationChannel0);
         return notificationManager0.getNotificationChannel("prism.incoming_calls.v1");
      }

      return null;
   }

   /**
    * Always returns a non-null classifier, the no-op one when the manager service is unavailable.
    */
   public static TextClassifier getTextClassifier(TextView textView) {
      TextClassificationManager textClassificationManager0 = textView.getContext().getSystemService(TextClassificationManager.class);
      if (textClassificationManager0 != null) {
         return textClassificationManager0.getTextClassifier();
      }

      return TextClassifier.NO_OP;
   }

   /**
    * Overwrites an existing target. Only IOException turns into false; unchecked exceptions
    * propagate to the caller.
    */
   public static boolean moveFile(File source, File target) {
      try {
         Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
         return true;
      } catch (IOException unused_ex) {
         return false;
      }
   }

   /**
    * Builds the ringing call notification for the ringtone service. Answer and open start
    * MainActivity, decline is a broadcast to CallNotificationReceiver, and the full-screen intent
    * launches IncomingCallActivity, each tagged with its action name. The notification is ongoing,
    * times out when the call expires and carries the call key in its extras.
    */
   public static Notification buildIncomingCallNotification(IncomingCallRingtoneService service, CallNotification call) {
      String callerName = call.caller;
      PendingIntent answerPendingIntent = NotificationHelper.createActivityIntent(service, call, "answer", MainActivity.class);
      PendingIntent declinePendingIntent = PendingIntent.getBroadcast(service, 0, CallNotificationHelper.createCallIntent(service, call, "decline", CallNotificationReceiver.class), 201326592);
      // The match is exact and case-sensitive, so any other provider value, including "Telegram",
      // is labeled WhatsApp.
      String label = call.provider.equals("telegram") ? "Telegram" : "WhatsApp";
      NotificationBuilder builder = new NotificationBuilder(service, "prism.incoming_calls.v1");
      Notification baseNotification = builder.notification;
      baseNotification.icon = R.drawable.ic_call_notification;
      builder.contentTitle = NotificationBuilder.toCharSequence(callerName);
      builder.contentText = NotificationBuilder.toCharSequence(label + " call · Answering starts recording");
      builder.subText = NotificationBuilder.toCharSequence("Answering starts recording");
      builder.category = "call";
      baseNotification.when = call.issuedAt;
      builder.priority = 2;
      builder.visibility = 0;
      builder.setFlag(2, true);
      builder.setFlag(16, false);
      builder.setFlag(8, true);
      // Turns the absolute expiry into a duration measured at build time. With expiresAt 30,000 ms
      // after now the notification times out after 30,000 ms, and rebuilding later yields a
      // shorter timeout.
      builder.timeoutAfter = call.expiresAt - System.currentTimeMillis();
      builder.contentIntent = NotificationHelper.createActivityIntent(service, call, "open", MainActivity.class);
      PersonCompat caller = new PersonCompat();
      caller.name = callerName;
      caller.bot = true;
      builder.setStyle(CallStyleFactory.forIncomingCall(caller, declinePendingIntent, answerPendingIntent));
      builder.fullScreenIntent = NotificationHelper.createActivityIntent(service, call, "screen", IncomingCallActivity.class);
      builder.setFlag(128, true);
      builder.ongoing = true;
      Bundle bundle = new Bundle();
      // Same extra name as the ringing intent, so the posted notification can be matched to its
      // call.
      bundle.putString("prism.call.key", call.key());
      builder.addExtras(bundle);
      Notification notification = builder.build();
      return notification;
   }

   /**
    * Wraps a call intent for an activity launch. Every PendingIntent here uses request code 0, so
    * the answer, open and screen variants stay separate only when the intents from
    * createCallIntent differ under Intent.filterEquals; otherwise one would replace another.
    */
   public static final PendingIntent createActivityIntent(IncomingCallRingtoneService service, CallNotification call, String action, Class activity) {
      int requestCode = 0;
      Intent callIntent = CallNotificationHelper.createCallIntent(service, call, action, activity);
      return PendingIntent.getActivity(service, requestCode, callIntent.addFlags(805306368), 201326592);
   }

   public static void dispatchPointerCaptureChanged(Window.Callback callback, boolean hasCapture) {
      callback.onPointerCaptureChanged(hasCapture);
   }

   /**
    * Entry point for push data. Nothing happens unless the stored origin normalizes to a non-null
    * value whose cookie holds a session token. Payloads of type "prism.activity.read" become read
    * receipts, and anything else is checked as a "prism.activity" notification. Every rejection
    * along the way returns silently, with no notification shown and no state stored.
    */
   public static void handlePushMessage(PrismFirebaseMessagingService service, HashMap data) {
      long now = System.currentTimeMillis();
      SharedPreferences sharedPreferences0 = service.getSharedPreferences("prism.call_notifications", 0);
      String origin = sharedPreferences0.getString("origin", (String)null);
      origin = IoUtils.normalizeOrigin(origin);
      if (origin != null && RecordingPrefs.hasSessionToken(RecordingPrefs.getCookie(origin))) {
         if (CommonUtils.areEqual(data.get("type"), "prism.activity.read")) {
            SharedPreferences sharedPreferences1 = service.getSharedPreferences("prism.call_notifications", 0);
            String userID = sharedPreferences1.getString("userId", (String)null);
            ReadReceipt readReceipt = null;

            // Both branches require payload version "1" and a userId equal to the non-blank userId
            // stored in "prism.call_notifications".
            if (CommonUtils.areEqual(data.get("type"), "prism.activity.read")
                  && CommonUtils.areEqual(data.get("version"), "1")
                  && userID != null
                  && !StringChecks.isBlank(userID)
                  && CommonUtils.areEqual(data.get("userId"), userID)) {
               String textExpiresAt = (String)data.get("expiresAt");
               if (textExpiresAt != null) {
                  // A missing or non-numeric timestamp makes toLongOrNull return null, and the
                  // payload is dropped.
                  Long expiresAtV = StringsKt.toLongOrNull(textExpiresAt);
                  if (expiresAtV != null) {
                     String textIssuedAt = (String)data.get("issuedAt");
                     if (textIssuedAt != null) {
                        // Example with now = 1,000,000: issuedAt 1,050,000 with expiresAt
                        // 1,500,000 passes. issuedAt 1,070,000 is beyond the skew bound, and an
                        // expiresAt of issuedAt plus 86,400,001 exceeds the one-day cap.
                        Long issuedAtV = StringsKt.toLongOrNull(textIssuedAt);
                        // Allow one minute of clock skew and at most one day of validity.
                        if (issuedAtV != null
                              && issuedAtV <= now + 60000L
                              && expiresAtV > now
                              && expiresAtV > issuedAtV
                              && expiresAtV - issuedAtV <= 86400000L) {
                           // The url is the receipt's target, the same string activity
                           // notifications store as their target extra. readThrough is passed as
                           // null when it is missing or not numeric, and a null result from
                           // createReadReceipt drops the receipt.
                           String target = (String)data.get("url");
                           String textReadThrough = (String)data.get("readThrough");
                           Long readThroughV = null;
                           if (textReadThrough != null) {
                              readThroughV = StringsKt.toLongOrNull(textReadThrough);
                           }
                           readReceipt = FileNames.createReadReceipt(target, readThroughV, now);
                        }
                     }
                  }
               }
            }

            if (readReceipt != null) {
               NotificationHelper.markActivityRead(service, readReceipt);
               return;
            }
         } else {
            // Any type other than the read type lands here, but the check below still requires
            // "prism.activity", so unknown types are ignored.
            SharedPreferences mntPrefs = service.getSharedPreferences("prism.call_notifications", 0);
            String userID = mntPrefs.getString("userId", (String)null);

            ActivityNotification notification = null;

            if (CommonUtils.areEqual(data.get("type"), "prism.activity")
                  && CommonUtils.areEqual(data.get("version"), "1")
                  && userID != null
                  && !StringChecks.isBlank(userID)
                  && CommonUtils.areEqual(data.get("userId"), userID)) {
               String textIssuedAt = (String)data.get("issuedAt");
               Long issuedAtV2 = textIssuedAt != null ? StringsKt.toLongOrNull(textIssuedAt) : null;
               if (issuedAtV2 != null) {
                  String textExpiresAt = (String)data.get("expiresAt");
                  Long expiresAtV2 = textExpiresAt != null ? StringsKt.toLongOrNull(textExpiresAt) : null;
                  if (expiresAtV2 != null) {
                     String textOccurredAt = (String)data.get("occurredAt");
                     Long occurredAtV = textOccurredAt != null ? StringsKt.toLongOrNull(textOccurredAt) : null;
                     // occurredAt must not be negative; it later decides both read-mark
                     // suppression and which notifications a read receipt cancels.
                     if (occurredAtV != null && occurredAtV >= 0L) {
                        // One bound covers occurredAt and issuedAt: neither may be more than a
                        // minute ahead of this device's clock.
                        long latestAllowed = now + 60000L;
                        // Allow one minute of clock skew and at most one day of validity.
                        if (occurredAtV <= latestAllowed
                              && issuedAtV2 <= latestAllowed
                              && expiresAtV2 > now
                              && expiresAtV2 > issuedAtV2
                              && expiresAtV2 - issuedAtV2 <= 86400000L) {
                           String idStr = (String)data.get("id");
                           // A blank id or tag, or one longer than 1024 characters, drops the
                           // whole payload. The title must not be blank but has no length cap.
                           if (idStr != null && (StringChecks.isBlank(idStr) || idStr.length() > 1024)) {
                              idStr = null;
                           }
                           if (idStr != null) {
                              String tagStr = (String)data.get("tag");
                              if (tagStr != null && (StringChecks.isBlank(tagStr) || tagStr.length() > 1024)) {
                                 tagStr = null;
                              }
                              if (tagStr != null) {
                                 String titleStr = (String)data.get("title");
                                 if (titleStr != null && StringChecks.isBlank(titleStr)) {
                                    titleStr = null;
                                 }
                                 if (titleStr != null) {
                                    String urlStr = (String)data.get("url");
                                    // Only app-relative paths are accepted.
                                    if (urlStr != null
                                          && StringsKt.startsWith(urlStr, "/", false)
                                          && !StringsKt.startsWith(urlStr, "//", false)
                                          && urlStr.length() <= 2048) {
                                       boolean urlValid = true;
                                       // Example: "/chat/12" passes, "//host/x" fails the prefix
                                       // check above, and "/a\\b" or a path containing a newline
                                       // fails in this loop.
                                       for (int i = 0; i < urlStr.length(); i++) {
                                          char c0 = urlStr.charAt(i);
                                          if (c0 == '\\' || Character.isISOControl(c0)) {
                                             urlValid = false;
                                             break;
                                          }
                                       }

                                       if (urlValid) {
                                          String body = (String)data.get("body");
                                          // A missing body is shown as empty text instead of
                                          // rejecting the payload.
                                          if (body == null) {
                                             body = "";
                                          }

                                          notification = new ActivityNotification(expiresAtV2, occurredAtV, userID, idStr, tagStr, titleStr, body, urlStr);
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            if (notification != null) {
               // A push whose occurredAt is at or below the stored read mark for its url is
               // dropped. Example: a mark of 500 drops occurredAt 500 and lets occurredAt 501
               // through.
               long readThrough = service.getSharedPreferences("prism.activity_read_receipts", 0).getLong(notification.url, -1L);
               long occurredAt = notification.occurredAt;
               if (readThrough < occurredAt) {
                  SharedPreferences activityPrefs = service.getSharedPreferences("prism.activity_notifications", 0);
                  // The id store maps notification ids to their expiry; unknown ids read as 0.
                  long storedUntil = activityPrefs.getLong(notification.getId(), 0L);
                  boolean absorb = Flags.hostVisible;
                  // An id whose stored expiry is still in the future counts as a duplicate;
                  // otherwise Flags.hostVisible picks absorbing over alerting.
                  NotificationAction action = storedUntil > now ? NotificationAction.DUPLICATE : absorb ? NotificationAction.ABSORB : NotificationAction.ALERT;

                  // The cases go by the ordinal of NotificationAction, so reordering its constants
                  // changes which branch runs. Case 0 does nothing, case 1 records the id without
                  // posting, and case 2 posts.
                  switch (action.ordinal()) {
                  case 0:
                     break;
                  case 1:
                     NotificationHelper.pruneAndStoreReceipt(activityPrefs, notification, now);
                     break;
                  case 2:
                     NotificationManagerWrapper manager = new NotificationManagerWrapper(service);
                     // With notifications disabled the id is not recorded, so a redelivery is
                     // evaluated again instead of counting as a duplicate.
                     if (manager.manager.areNotificationsEnabled()) {
                        if (Build.VERSION.SDK_INT >= 26) {
                           NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
                           NotificationBuilderCompat.doNothing();
                           // Creating a channel that already exists keeps the user's importance,
                           // so repeating this on every push does not undo user changes.
                           NotificationChannel channel = new NotificationChannel("prism.activity.v1", "Messages and activity", 4);
                           channel.setDescription("Messages, project updates, and completed Prism chats");
                           channel.enableVibration(true);
                           notificationManager.createNotificationChannel(channel);
                        }

                        Intent openIntent = new Intent((Context)service, MainActivity.class);
                        openIntent.setFlags(603979776);

                        // The data URI differs per id, and Intent.filterEquals compares data.
                        // Pushes with different ids therefore get distinct PendingIntents despite
                        // the shared request code 0.
                        String uriString = "prism4-notification://open/" + Uri.encode(notification.getId());
                        Uri uri = Uri.parse(uriString);
                        openIntent.setData(uri);

                        openIntent.putExtra("google.message_id", notification.getId());
                        openIntent.putExtra("userId", notification.userId);
                        openIntent.putExtra("url", notification.url);

                        PendingIntent contentIntent = PendingIntent.getActivity((Context)service, 0, openIntent, 201326592);

                        // markActivityRead reads these extras back to match a posted notification
                        // against a read receipt.
                        NotificationBuilder builder = new NotificationBuilder(service, "prism.activity.v1");
                        Bundle bundle = new Bundle();
                        bundle.putString("prism.activity.target", notification.url);
                        bundle.putLong("prism.activity.occurredAt", notification.occurredAt);
                        builder.addExtras(bundle);
                        builder.notification.icon = R.drawable.ic_activity_notification;
                        builder.contentTitle = NotificationBuilder.toCharSequence(notification.title);
                        builder.contentText = NotificationBuilder.toCharSequence(notification.body);
                        ExpandedTextStyle style = new ExpandedTextStyle();
                        style.bigText = NotificationBuilder.toCharSequence(notification.body);
                        builder.setStyle(style);
                        builder.contentIntent = contentIntent;
                        builder.setFlag(16, true);
                        builder.priority = 1;
                        Notification baseNotification = builder.notification;
                        baseNotification.defaults = -1;
                        baseNotification.flags = 1 | baseNotification.flags;
                        builder.visibility = 0;
                        // The time left until the payload's expiry, measured now. expiresAt was
                        // checked to be later than now, so the value is positive.
                        builder.timeoutAfter = notification.expiresAt - now;

                        Notification notifObj = builder.build();

                        try {
                           // The tag begins with the "prism.activity:" prefix that
                           // markActivityRead and clearActivityNotifications filter on, followed
                           // by the user id and the payload tag.
                           manager.post("prism.activity:" + notification.userId + ":" + notification.tag, notifObj);
                        } catch (SecurityException securityException) {
                           // If posting is refused, the id is not recorded, so a redelivery gets
                           // another attempt.
                           return;
                        }

                        // The id is recorded only after a successful post, and the same call
                        // prunes expired ids.
                        NotificationHelper.pruneAndStoreReceipt(activityPrefs, notification, now);
                        return;
                     }
                     break;
                  default:
                     throw new NoWhenBranchMatchedException();
                  }
               }
            }
         }
      }
   }

   /**
    * If the 4 bit of flags is set, the receiver is registered with the permission from
    * ContextCompat.getBroadcastPermission. Otherwise the flag-taking overload is used with flags 0
    * and no permission. No other bits of flags are forwarded on either path.
    */
   public static Intent registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
      if ((flags & 4) != 0) {
         String permission = ContextCompat.getBroadcastPermission(context);
         return context.registerReceiver(receiver, filter, permission, null);
      }

      return context.registerReceiver(receiver, filter, null, null, 0);
   }

   /**
    * Passes flags through unchanged, with no permission and no scheduler handler.
    */
   public static Intent registerReceiverLegacy(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
      return context.registerReceiver(receiver, filter, null, null, flags);
   }

   /**
    * Rebuilds the id-to-expiry store in one edit: every entry whose value is not a Long later than
    * now is removed, then the notification's id is written with its expiry. Example at now =
    * 1,000: {a: 1,500, b: 900, c: "x"} keeps a and removes b and c before adding the new id. The
    * store thus holds only ids that would still count as duplicates.
    */
   public static void pruneAndStoreReceipt(SharedPreferences sharedPrefs, ActivityNotification notification, long now) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      Map<String, ?> all = sharedPrefs.getAll();

      // Drop every entry that is not a still-valid expiry timestamp.
      for (Map.Entry<String, ?> entry : all.entrySet()) {
         String key = entry.getKey();
         Object value = entry.getValue();
         if (value instanceof Long && ((Number)value).longValue() > now) {
            continue;
         }
         editor.remove(key);
      }

      // A single apply writes the removals and the new entry together.
      editor.putLong(notification.getId(), notification.expiresAt).apply();
   }

   public static void setAlphaShortcut(
      MenuItem menuItem,
      char alphaChar,
      int alphaModifiers
   ) {
      menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
   }

   public static void disableBadge(Notification.Builder builder0) {
      builder0.setBadgeIconType(0);
   }

   public static void setMenuContentDescription(MenuItem menuItem, CharSequence contentDescription) {
      menuItem.setContentDescription(contentDescription);
   }

   public static void setGroupAlert(Notification.Builder builder0, int groupAlert) {
      builder0.setGroupAlertBehavior(groupAlert);
   }

   public static void setMenuIconTint(MenuItem menuItem, ColorStateList icoColor) {
      menuItem.setIconTintList(icoColor);
   }

   public static void setMenuIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
      menuItem.setIconTintMode(mode);
   }

   public static void setMenuNumericShortcut(MenuItem menuItem, char charCode, int modifiers) {
      menuItem.setNumericShortcut(charCode, modifiers);
   }

   /**
    * Passing null clears any settings text set earlier on this builder.
    */
   public static void clearSettingsText(Notification.Builder builder0) {
      builder0.setSettingsText((CharSequence)null);
   }

   /**
    * Passing null clears any shortcut id set earlier on this builder.
    */
   public static void clearShortcutId(Notification.Builder builder0) {
      builder0.setShortcutId((String)null);
   }

   /**
    * timeoutMs is a duration counted from posting, not an absolute time.
    */
   public static void setNotificationTimeout(Notification.Builder builder, long timeoutMs) {
      builder.setTimeoutAfter(timeoutMs);
   }

   public static void setMenuTooltip(MenuItem menuItem, CharSequence tooltipText) {
      menuItem.setTooltipText(tooltipText);
   }

   public static void setViewTooltip(View view, CharSequence tooltipText)  {
      view.setTooltipText(tooltipText);
   }
}
