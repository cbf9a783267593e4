// Stand-in for the Android support library's NotificationCompat (android.support.v4.app), which no registry here
// serves: its Builder takes the calls DirectCall makes and hands each on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder b;

		public Builder(Context context, String channelId) {
			b = new Notification.Builder(context, channelId);
		}

		public Builder setContentTitle(CharSequence title) {
			b.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			b.setContentText(text);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			b.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			b.setLargeIcon(icon);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			b.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setWhen(long when) {
			b.setWhen(when);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			b.setOngoing(ongoing);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			b.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return b.build();
		}
	}
}
