// Stand-in for android.support.v4.app.NotificationCompat (support library, not served here): a
// Builder that hands each call on to the platform's android.app.Notification.Builder, with the
// InboxStyle, BigPictureStyle and WearableExtender the app uses. The app targets SDK 22, so no
// notification channel is set.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder platform;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            this.platform = new Notification.Builder(context);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            platform.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        public Builder setColor(int argb) {
            platform.setColor(argb);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            platform.setDeleteIntent(intent);
            return this;
        }

        public Builder setGroup(String groupKey) {
            platform.setGroup(groupKey);
            return this;
        }

        public Builder setGroupSummary(boolean isGroupSummary) {
            platform.setGroupSummary(isGroupSummary);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            platform.setTicker(tickerText);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws a NullPointerException here, unlike the support library's
            // setStyle, which accepts null and leaves the builder with no style.
            platform.setStyle(style.platformStyle());
            return this;
        }

        public Builder extend(WearableExtender extender) {
            platform.extend(extender.platform);
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }

    /** Base of the styles below; each wraps a platform Notification.Style. */
    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    public static class InboxStyle extends Style {
        private final Notification.InboxStyle platform = new Notification.InboxStyle();

        public InboxStyle() {
        }

        public InboxStyle setBigContentTitle(CharSequence title) {
            platform.setBigContentTitle(title);
            return this;
        }

        public InboxStyle addLine(CharSequence line) {
            platform.addLine(line);
            return this;
        }

        @Override
        Notification.Style platformStyle() {
            return platform;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle platform = new Notification.BigPictureStyle();

        public BigPictureStyle() {
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            platform.bigPicture(picture);
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            platform.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            platform.setSummaryText(summary);
            return this;
        }

        @Override
        Notification.Style platformStyle() {
            return platform;
        }
    }

    public static class WearableExtender {
        final Notification.WearableExtender platform = new Notification.WearableExtender();

        public WearableExtender() {
        }

        @SuppressWarnings("deprecation")
        public WearableExtender setHintShowBackgroundOnly(boolean hintShowBackgroundOnly) {
            platform.setHintShowBackgroundOnly(hintShowBackgroundOnly);
            return this;
        }
    }
}
