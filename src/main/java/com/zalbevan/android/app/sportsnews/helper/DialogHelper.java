/*
 * Builds and shows three dialogs: an about box, a what's-new box and a version-deprecated prompt.
 * The about and what's-new dialogs each inflate a layout, put BuildConfig.VERSION_NAME into a
 * format string for their title, and fill a disclaimer TextView through loadAndShowDisclaimerText.
 * The deprecated prompt reads its message from SharedPreferencesManager and falls back to a string
 * resource when nothing is stored. Button handling for that prompt is left to the caller's
 * listeners.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;

public final class DialogHelper {

    private static final String TAG = DialogHelper.class.getSimpleName();
    private final static String WHATS_NEW_ASSET_FILE = "whats_new.txt";

    public static void showAboutDialog(final Context ctx) {
        // Inflating with a ContextThemeWrapper makes the views pick up AlertDialogStyle; the
        // parent is null because the dialog takes the view through setView.
        final View view = View.inflate(
                new ContextThemeWrapper(ctx, R.style.AlertDialogStyle), R.layout.about,
                null);

        final TextView tvLabel = (TextView) view.findViewById(R.id.about_version);
        final String titleText =
                String.format(view.getResources().getString(R.string.about_version),
                        BuildConfig.VERSION_NAME);
        tvLabel.setText(titleText);

        final TextView tvUrl = (TextView) view.findViewById(R.id.about_web_url);
        // Linkify only adds link spans; the LinkMovementMethod is what makes taps on them respond,
        // so without it the URL would show but not open.
        Linkify.addLinks(tvUrl, Linkify.WEB_URLS);
        tvUrl.setMovementMethod(LinkMovementMethod.getInstance());

        // The app name is lowercased and stripped of every space before it goes into the email
        // format, e.g. "Team App" becomes "teamapp".
        final String trimmedAppName =
                view.getResources().getString(R.string.team_app_name).toLowerCase()
                        .replaceAll(" ",
                                "");
        final String emailAddress = String.format(
                view.getResources().getString(R.string.about_contact_email),
                trimmedAppName);
        final TextView tvEmail = (TextView) view.findViewById(R.id.about_contact_email);
        tvEmail.setText(emailAddress);
        Linkify.addLinks(tvEmail, Linkify.EMAIL_ADDRESSES);
        tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

        loadAndShowDisclaimerText(ctx, view, R.id.about_disclaimer_text);

        // This dialog is themed through a ContextThemeWrapper, while the other two pass
        // AlertDialogStyle straight to the Builder; the OK button has no listener and just
        // dismisses.
        new AlertDialog.Builder(
                new ContextThemeWrapper(ctx, R.style.AlertDialogStyle))
                .setView(view)
                .setPositiveButton(ctx.getString(android.R.string.ok), null)
                .show();
    }

    public static void showWhatsNewDialog(final Context ctx) {
        final String whatsNewText = AssetHelper.loadTextFileAsset(ctx, WHATS_NEW_ASSET_FILE);
        // TextUtils.isEmpty is true for null or "", so an absent or empty asset shows no dialog at
        // all.
        if (!TextUtils.isEmpty(whatsNewText)) {
            final LayoutInflater inflater =
                    (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.whats_new, null);

            final TextView title = (TextView) view.findViewById(R.id.whats_new_title);
            final String titleText =
                    String.format(view.getResources().getString(R.string.whats_new_title),
                            BuildConfig.VERSION_NAME);
            title.setText(titleText);

            final TextView tv = (TextView) view.findViewById(R.id.whats_new_text);
            // Trimming drops leading and trailing blank lines and spaces from the asset text.
            tv.setText(whatsNewText.trim());

            loadAndShowDisclaimerText(ctx, view, R.id.whats_new_disclaimer_text);

            new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                    .setView(view)
                    .setPositiveButton(ctx.getString(android.R.string.ok), null)
                    .show();
        }
    }

    public static void showVersionDeprecatedDialog(final Context ctx,
                                                   final DialogInterface.OnClickListener positiveListener,
                                                   final DialogInterface.OnClickListener negativeListener) {

        String deprecatedVersionMessage =
                SharedPreferencesManager.getInstance(ctx).getDeprecatedVersionMessage();
        // The stored message is "" when none was saved, so the string resource is used instead.
        if (TextUtils.isEmpty(deprecatedVersionMessage)) {
            deprecatedVersionMessage =
                    ctx.getString(R.string.app_deprecated_version_message_default);
        }

        // Only skipped when the default resource is also empty.
        if (!TextUtils.isEmpty(deprecatedVersionMessage)) {
            // setCancelable(false) blocks dismissal by back press or outside taps, so the user
            // must pick one of the two buttons and the caller's listener decides what follows.
            new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                    .setTitle(ctx.getString(R.string.app_deprecated_version_title))
                    .setMessage(deprecatedVersionMessage)
                    .setPositiveButton(ctx.getString(R.string.app_deprecated_positive_button),
                            positiveListener)
                    .setNegativeButton(ctx.getString(R.string.app_deprecated_negative_button),
                            negativeListener)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * textId must name a TextView inside view; the disclaimer from AssetHelper is trimmed before
     * display.
     */
    private static void loadAndShowDisclaimerText(final Context ctx, final View view,
                                                  final int textId) {
        final String disclaimerText = AssetHelper.getDisclaimerText(ctx);
        final TextView tv = (TextView) view.findViewById(textId);
        tv.setText(disclaimerText.trim());
    }
}
