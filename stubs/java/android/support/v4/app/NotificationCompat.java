// Stand-in for the Android support library's NotificationCompat as this app's shrunk build names it; not Google's code.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	// Hands everything to the platform's own builder.
	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		// Auto cancel
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		// Title
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		// Content intent
		public Builder a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		// Small icon
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		// Text
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		// Build
		public Notification a() {
			return builder.build();
		}
	}
}
