/*
 * Asks the user to confirm unlocking through a video, using a fixed layout whose message comes
 * from a string resource argument. Results use SimpleDialog's Result enum and follow the same
 * subscribe-in-onResume and clear-in-onPause pattern. Unlike the other buttons, the positive tap
 * does not dismiss the dialog. It disables itself, sets unlockRequested, blocks outside-touch
 * cancelling, shows the loading view, then emits and completes. From then on, the custom Dialog
 * from onCreateDialog ignores the back key, so dismissing is left to code outside this class. The
 * negative and close views share one listener that emits BUTTON_NEGATIVE and dismisses.
 */
package com.privolor.livewallpaper.helper;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class UnlockWithVideoDialog extends DialogFragment {

    private PublishSubject<SimpleDialog.Result> resultSubject = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();

    private Consumer<SimpleDialog.Result> resultConsumer;
    /**
     * Is null when the layout lacks the loading id, which is why showLoading and hideLoading check
     * it first.
     */
    private ViewGroup loadingParent;

    /**
     * Is set only by the positive tap and never reset, and it is read by the back-press override
     * in onCreateDialog.
     */
    private boolean unlockRequested;

    public static UnlockWithVideoDialog newInstance(@StringRes int descriptionStringId, Consumer<SimpleDialog.Result> resultConsumer) {
        Bundle args = new Bundle();
        args.putInt("arg_message_id", descriptionStringId);
        UnlockWithVideoDialog fragment = new UnlockWithVideoDialog();
        fragment.setArguments(args);
        fragment.resultConsumer = resultConsumer;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_unlock_with_video, container);
        // The window is styled here, before any content is set, because requestFeature fails once
        // content exists.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }

        return view;
    }

    @Override
    public void onPause() {
        // Drops the consumer's subscription while paused, and onResume adds a new one.
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resultConsumer != null) {
            // Errors from the consumer are logged instead of being rethrown.
            Disposable result = resultSubject.subscribe(resultConsumer, throwable -> Log.e("UnlockWithVideoDialog","Result", throwable));
            disposables.add(result);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        TextView btnYes = view.findViewById(R.id.btnPositive);
        TextView btnNo = view.findViewById(R.id.btnNegative);
        ImageView closeBtn = view.findViewById(R.id.btnClose);
        loadingParent = view.findViewById(R.id.unlock_video_loading_parent);
        // Starts hidden, and only the positive tap makes it visible.
        hideLoading();

        final String shortName = getShortName();
        final int messageId = getMessageId();
        // When no short name argument is present, the default message is formatted with an empty
        // string.
        final String message = String.format(getString(R.string.detail_unlock_message), shortName);
        // A message id from the arguments takes precedence over the formatted default
        txtMessage.setText(messageId > 0 ? getString(messageId) : message);
        if (btnYes != null) {
            btnYes.setOnClickListener(v -> {
                // Disabling prevents a second tap from repeating the loading state, since the
                // completed subject would drop the second emission anyway.
                btnYes.setEnabled(false);
                unlockRequested = true;
                // Together with the back-press override, this leaves the dialog with no way for
                // the user to close it once the unlock starts.
                getDialog().setCanceledOnTouchOutside(false);
                showLoading();
                // Reaches the consumer only if the fragment is resumed, and the dialog stays open
                // with loading shown.
                resultSubject.onNext(SimpleDialog.Result.BUTTON_POSITIVE);
                resultSubject.onComplete();
            });
        }

        if (btnNo != null) {
            btnNo.setOnClickListener(cancelClickListener);
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(cancelClickListener);
        }
    }

    private String getShortName() {
        Bundle args = getArguments();
        if (args == null) return "";
        return args.getString("arg_shortname", "");
    }

    /**
     * A missing key yields -1, and because bindViews tests messageId > 0, an explicit 0 also falls
     * back to the formatted default.
     */
    private int getMessageId() {
        Bundle args = getArguments();
        if (args == null) return -1;
        return args.getInt("arg_message_id", -1);
    }

    private void hideLoading() {
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by btnNegative and btnClose, so both end the dialog with the same negative result.
     */
    private View.OnClickListener cancelClickListener = view -> {
        resultSubject.onNext(SimpleDialog.Result.BUTTON_NEGATIVE);
        resultSubject.onComplete();
        if (getShowsDialog()) {
            dismiss();
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Passing getTheme() keeps the fragment's dialog style while the anonymous subclass
        // intercepts the back key.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back press is ignored once the unlock has been requested
                if (!unlockRequested) {
                    super.onBackPressed();
                }
            }
        };
    }
}
