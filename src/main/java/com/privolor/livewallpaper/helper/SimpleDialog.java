/*
 * Shows a dialog built from a layout the caller chooses and reports whether the user tapped the
 * positive or negative view. The caller's consumer is subscribed to an internal PublishSubject in
 * onResume and unsubscribed in onPause, so results reach it only while the fragment is resumed. A
 * click on the close, no or yes view emits one Result, completes the subject and dismisses the
 * dialog. Retaining the instance keeps the consumer field alive across configuration changes.
 */
package com.privolor.livewallpaper.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class SimpleDialog extends DialogFragment {

    /**
     * Emits at most one result because every click handler completes it, after which
     * PublishSubject ignores further onNext calls; it does not replay, so a result emitted while
     * no consumer is subscribed is lost.
     */
    private PublishSubject<Result> resultSubject = PublishSubject.create();
    /**
     * Cleared rather than disposed in onPause, so it stays usable and onResume can add a fresh
     * subscription.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Held only in a field because a Consumer cannot be put in the arguments Bundle.
     */
    private Consumer<Result> resultConsumer;

    public enum Result {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE
    }

    /**
     * The layout id goes into the arguments so it survives re-creation, while the consumer is set
     * directly on the instance.
     */
    public static SimpleDialog newInstance(@LayoutRes int dialogLayoutId, Consumer<Result> resultConsumer) {
        Bundle args = new Bundle();
        args.putInt("arg_layout_id", dialogLayoutId);
        SimpleDialog fragment = new SimpleDialog();
        fragment.resultConsumer = resultConsumer;
        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    private int getLayoutId() {
        Bundle args = getArguments();
        // Returns -1 when there are no arguments or the key is absent.
        if (args == null) return -1;
        return args.getInt("arg_layout_id", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Is false when the fragment is embedded as a plain fragment, where there is no dialog
        // window to style.
        if (getShowsDialog()) {
            // requestFeature must run before the dialog's content is set, which is why the window
            // is styled here rather than in onViewCreated.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resultConsumer != null) {
            Disposable resultDisposable = resultSubject.subscribe(resultConsumer, throwable -> Log.e("SimpleDialog","Result", throwable));
            disposables.add(resultDisposable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every button is optional, and a layout without one of these ids simply gets no listener
        // for it.
        View closeBtn = view.findViewById(R.id.btnClose);
        View btnYes = view.findViewById(R.id.btnYes);
        View btnNo = view.findViewById(R.id.btnNo);

        if (closeBtn != null)
            closeBtn.setOnClickListener(v -> {
                resultSubject.onNext(Result.BUTTON_NEGATIVE);
                resultSubject.onComplete();
                if (getShowsDialog()) {
                    dismiss();
                }
            });
        if (btnNo != null) {
            btnNo.setOnClickListener(negativeClickListener);
        }

        if (btnYes != null)
            btnYes.setOnClickListener(v -> {
                resultSubject.onNext(Result.BUTTON_POSITIVE);
                resultSubject.onComplete();
                if (getShowsDialog()) {
                    dismiss();
                }
            });

    }

    /**
     * Behaves the same as the close button: emits BUTTON_NEGATIVE, completes the subject and
     * dismisses.
     */
    private View.OnClickListener negativeClickListener = view -> {
        resultSubject.onNext(Result.BUTTON_NEGATIVE);
        resultSubject.onComplete();
        if (getShowsDialog()) {
            dismiss();
        }
    };


}
