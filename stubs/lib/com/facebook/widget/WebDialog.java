/*
 * Stand-in for the Facebook SDK 3 (not served as a jar; a sign-in service is not rebuilt here).
 * The feed dialog shows the feed's name, description and link; Share completes with a post id,
 * Cancel with FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private OnCompleteListener listener;

	private WebDialog(Context context, Bundle params) {
		super(context);
		setTitle("Facebook");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] { "name", "description", "link" }) {
			TextView text = new TextView(context);
			text.setText(params.getString(key));
			layout.addView(text);
		}
		layout.addView(button(context, "Share", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				// The post id is a random UUID here, not the id of any real post.
				values.putString("post_id", UUID.randomUUID().toString());
				complete(values, null);
			}
		}));
		layout.addView(button(context, "Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete(null, new FacebookOperationCanceledException("User canceled"));
			}
		}));
		setContentView(layout);
	}

	private static Button button(Context context, String label, View.OnClickListener click) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(click);
		return button;
	}

	private void complete(Bundle values, FacebookException error) {
		dismiss();
		if (listener != null)
			listener.onComplete(values, error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, where the SDK's builder takes the app id and access token
		 * from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, params);
			dialog.listener = listener;
			return dialog;
		}
	}
}
