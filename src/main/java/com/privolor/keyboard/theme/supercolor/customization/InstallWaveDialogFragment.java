/*
 * Builds a dialog that promotes an install action, shows a looping video preview or a placeholder
 * image, and handles its single button. The events logger is created in onCreate, which runs
 * before onCreateDialog in the fragment lifecycle. onCreateDialog then reads the arguments, sets
 * up the media view, indents the message text and logs that the dialog was shown. The button click
 * stores acceptance in preferences, logs to both analytics loggers, dismisses, and hands off to
 * Main.openInstallWave.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.CurtainVideoView;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;

public class InstallWaveDialogFragment extends DialogFragment {

    /**
     * Created in onCreate so that both the show event in onCreateDialog and the click handler can
     * log through it.
     */
    private AppEventsLogger eventsLogger;
    /**
     * Sent as the split_test_variant parameter of the acceptance events.
     */
    private String splitTestVariant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventsLogger = AppEventsLogger.newLogger(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any exception while building the custom view is logged, and the default DialogFragment
        // dialog is returned instead, so a dialog is still produced.
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // A null parent is passed because the AlertDialog attaches the view itself through
            // setView below.
            View dialogView = inflater.inflate(R.layout.install_wave_dialog_anim3, null);

            Uri movieUrl = null;
            // With no arguments, movieUrl stays null and hasVideoPreview stays false, so the
            // placeholder branch runs.
            Bundle args = getArguments();
            boolean hasVideoPreview = false;
            if (args != null) {
                movieUrl = args.getParcelable("arg_movie_uri");
                hasVideoPreview = args.getBoolean("arg_has_video_preview", false);
            }

            // handle video player
            CurtainVideoView vv = dialogView.findViewById(R.id.curtainVideoView);
            vv.setVisibility(View.VISIBLE);

            // The video plays only when both the flag is set and a URI was supplied; if either is
            // missing, the video view is hidden and the loading placeholder image is shown.
            if (hasVideoPreview && null != movieUrl) {
                //this preview image has specific aspect ratio
                vv.setSizeRatio(0.7294118f);
                vv.setLoop(true);
                vv.playVideo(movieUrl, 0, 0);
            } else {
                vv.setVisibility(View.GONE);
                ImageView imgPreview = dialogView.findViewById(R.id.imgPreview);
                imgPreview.setImageResource(R.drawable.image_loading_placeholder);
                imgPreview.setVisibility(View.VISIBLE);
            }

            // getDimension returns a float pixel value, which the cast truncates. Passing 0 for
            // the next lines indents only the first line: with 24 px, the opening line starts 24
            // px in and wrapped lines start at the edge.
            int indentPixels = (int) getResources().getDimension(R.dimen.install_wave_text_indent);
            TextView textView1 = dialogView.findViewById(R.id.textView1);
            textView1.setText(createIndentedText(textView1.getText().toString(), indentPixels, 0));

            Bundle b = new Bundle();
            b.putString("option", "final");
            // Logged each time the dialog is built, before the user does anything.
            eventsLogger.logEvent("install_wave_dialog", b);

            dialogView.findViewById(R.id.btnGetItNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is saved first, then both loggers record the click, the dialog is
                    // dismissed, and finally the install flow is opened.
                    AppPrefs.setInstallWaveAccepted(getContext());
                    Bundle b = new Bundle();
                    b.putString("option", "final");
                    b.putString("split_test_variant", splitTestVariant);
                    eventsLogger.logEvent("install_wave_ok", b);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("install_wave_ok", b);
                    dismiss();
                    Main.openInstallWave(getContext());
                }
            });

            builder.setView(dialogView);
            Dialog dialog = builder.create();
            // The transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        } catch (Exception e) {
            Log.e("InstallWaveDialog", "onCreateDialog", e);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Applies one LeadingMarginSpan over the whole string, so every paragraph's first line is
     * shifted by marginFirstLine and its following lines by marginNextLines.
     */
    private SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(
                new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
                0,
                text.length(),
                0);
        return result;
    }
}
