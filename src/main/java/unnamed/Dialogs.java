/*
 * Builds and shows a reusable button dialog as a DialogFragment. The static show methods pack
 * text, labels and flags into the fragment's argument Bundle through a GenericDialog factory,
 * attach listeners and add the fragment under the tag "dialog" with a state-loss-tolerant commit.
 * onCreate copies those arguments into fields, and onCreateView inflates the shared layout and
 * shows or hides the message, input field, progress bar, buttons and dividers from them. Callers
 * keep the returned DialogHandle to change the message, cancel or dismiss later.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

public class Dialogs {

    /**
     * Shows a single-button, cancelable message; the zero negative label yields no second button,
     * and no input field is shown.
     */
    public static DialogHandle showMessage(final Activity activity, final int titleId, final int messageId, final int positiveLabel) {
        return showDialog(activity, titleId, messageId, positiveLabel, null, 0, null, true, false);
    }

    /**
     * A negativeLabel of zero means no negative button; any other value is resolved as a string
     * resource. The listeners are stored on the fragment before the commit, and onCreateView wires
     * them to the buttons once the view exists.
     */
    public static DialogHandle showDialog(final Activity activity, final int titleId, final int messageId, final int positiveLabel, final DialogInterface.OnClickListener onPositive, final int negativeLabel, final DialogInterface.OnClickListener onNegative, final boolean cancelable, final boolean showInput) {
        final String msg = activity.getString(messageId);
        final GenericDialog dialog = GenericDialog.newInstance(msg, cancelable, activity.getString(positiveLabel),
                negativeLabel != 0 ? activity.getString(negativeLabel) : null, showInput);
        dialog.setPositiveListener(onPositive);
        dialog.setNegativeListener(onNegative);
        try {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the activity has saved its state; any other failure is printed, and the dialog is
            // returned even if it was never added.
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static DialogHandle showOkDialog(final Activity activity, final int titleId, final String msg, final DialogInterface.OnClickListener onPositive) {
        // Like showMessage, but takes a ready string and uses the ok resource as the only button
        // label.
        final GenericDialog dialog = GenericDialog.newInstance(msg, true, activity.getString(R.string.generic_button_text_ok), null, false);
        try {
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // If the view already exists, setPositiveListener rewires the button directly; otherwise
        // onCreateView picks up the stored listener.
        dialog.setPositiveListener(onPositive);
        return dialog;
    }

    public static DialogHandle showViewDialog(final Activity activity, final View v, final int titleId, final int positiveLabel) {
        // The custom view replaces the contents of the dialog's top area; this dialog is not
        // cancelable and has only a positive button, whose click just dismisses because no
        // listener is set.
        final GenericDialog dialog = GenericDialog.newViewInstance(v, false, activity.getString(positiveLabel));
        try {
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static DialogHandle showHtmlDialog(final Activity activity, final int titleId, final int htmlId, final boolean cancelable) {
        String msg = "";
        // A zero id leaves the message empty; strings starting with <html> are flattened to plain
        // text by Html.fromHtml, so tags are dropped rather than rendered.
        if (htmlId != 0) {
            msg = activity.getString(htmlId);
            if (msg != null)
                if (msg.startsWith("<html>")) {
                    // check string is HTML
                    msg = Html.fromHtml(msg).toString();
                }
        }
        // The text ends up in a progress dialog: the progress bar shows and, with no labels set,
        // both buttons are hidden.
        return showProgressDialog(activity, titleId, msg, cancelable);
    }

    /**
     * The third argument is used as the message text itself, not as a resource id.
     */
    public static DialogHandle showProgressDialog(final Activity activity, final int titleId, final String htmlId, final boolean cancelable) {
        final GenericDialog dialog = GenericDialog.newProgressInstance(htmlId, cancelable);
        try {
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Being a DialogInterface, the handle also offers cancel and dismiss, which GenericDialog maps
     * to a state-loss-tolerant dismiss.
     */
    public interface DialogHandle extends DialogInterface {
        public void setMessage(final String text);

        void display(FragmentManager fragmentManager);

        boolean isShowing();

        void setCancelable(boolean cancelable);
    }

    /**
     * Only the values in the argument Bundle survive the fragment being recreated; customView and
     * the two listeners are plain fields and are absent in a recreated instance.
     */
    public static class GenericDialog extends DialogFragment implements DialogHandle {
        public String message;
        //set on a custom view
        public View customView;
        //use progress bar instead of buttons
        public boolean progress;
        public boolean cancelable;
        public String positiveLabel;
        public String negativeLabel;
        public boolean showInput;
        public TextView messageView;
        public android.widget.EditText inputField;
        public TextView positiveButton;
        public TextView negativeButton;

        /**
         * Puts no message and no progress flag in the Bundle, so onCreate reads them as null and
         * false; with no negative label, that button is hidden.
         */
        public static GenericDialog newViewInstance(final View v, final boolean pCancelable, final String pOkLabel) {
            final GenericDialog toRet = new GenericDialog();
            final Bundle params = new Bundle();
            params.putBoolean("cancelable", pCancelable);
            params.putString("positiveLabel", pOkLabel);
            toRet.setCustomView(v);
            toRet.setArguments(params);
            return toRet;
        }

        /**
         * Sets no button labels, so both buttons are hidden and only the message and progress bar
         * appear.
         */
        public static GenericDialog newProgressInstance(final String message, final boolean pCancelable) {
            final GenericDialog toRet = new GenericDialog();
            final Bundle params = new Bundle();
            params.putString("message", message);
            params.putBoolean("cancelable", pCancelable);
            params.putBoolean("progress", true);
            toRet.setArguments(params);
            return toRet;
        }

        public static GenericDialog newInstance(final String message, final boolean pCancelable, final String pOkLabel, final String pCancelLabel, final boolean showInput) {
            final GenericDialog toRet = new GenericDialog();
            final Bundle params = new Bundle();
            params.putString("message", message);
            params.putBoolean("cancelable", pCancelable);
            params.putBoolean("progress", false);
            params.putString("positiveLabel", pOkLabel);
            params.putString("negativeLabel", pCancelLabel);
            params.putBoolean("showInput", showInput);
            toRet.setArguments(params);
            return toRet;
        }

        /**
         * Works only after onCreateView has set messageView; an earlier call fails on the null
         * field, the exception is printed and the text is not kept.
         */
        @Override
        public void setMessage(final String text) {
            try {
                messageView.setText(text);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void display(final FragmentManager fragmentManager) {
            this.show(fragmentManager, null);
        }

        @Override
        public void cancel() {
            this.dismiss();
        }

        /**
         * Every dismissal, cancel included, goes through dismissAllowingStateLoss, so it does not
         * throw after the activity has saved its state.
         */
        @Override
        public void dismiss() {
            super.dismissAllowingStateLoss();
        }

        public void setCustomView(final View customView) {
            this.customView = customView;
        }

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        /**
         * When the button already exists, onCreateView has run, so the click handler is replaced
         * at once; otherwise only the stored listener changes.
         */
        public void setNegativeListener(final DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            if (this.negativeButton != null) {
                this.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        negativeListener.onClick(GenericDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        dismissAllowingStateLoss();
                    }
                });
            }
        }

        public void setPositiveListener(final DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            if (this.positiveButton != null) {
                this.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        positiveListener.onClick(GenericDialog.this, DialogInterface.BUTTON_POSITIVE);
                        dismissAllowingStateLoss();
                    }
                });
            }
        }

        @Override
        public boolean isShowing() {
            return this.isAdded();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read here, not in the factories, so a fragment restored by the system
            // gets the same settings.
            if (getArguments() != null) {
                message = getArguments().getString("message");
                cancelable = getArguments().getBoolean("cancelable");
                progress = getArguments().getBoolean("progress");
                positiveLabel = getArguments().getString("positiveLabel", null);
                negativeLabel = getArguments().getString("negativeLabel", null);
                showInput = getArguments().getBoolean("showInput", false);
            }
            // STYLE_NO_TITLE removes the dialog's title area.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Dialog toRet = super.onCreateDialog(savedInstanceState);
            // cancelable governs the back key; touching outside the dialog never cancels it.
            toRet.setCancelable(cancelable);
            toRet.setCanceledOnTouchOutside(false);
            return toRet;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View toRet = inflater.inflate(R.layout.fragment_generic_dialog, null);
            final View verticalDivider = toRet.findViewById(R.id.dialog_vertical_buttons_divider);
            final View horizontalDivider = toRet.findViewById(R.id.dialog_horizontal_buttons_divider);
            final ViewGroup topContainer = (ViewGroup) toRet.findViewById(R.id.dialog_top);
            // A custom view replaces everything already inside dialog_top.
            if (customView != null) {
                topContainer.removeAllViews();
                topContainer.addView(customView);
                topContainer.requestLayout();
            }
            messageView = (TextView) toRet.findViewById(R.id.dialog_message);
            if (messageView != null) messageView.setText(message);
            inputField = (EditText) toRet.findViewById(R.id.dialog_edit_text_input);
            inputField.setVisibility(showInput ? View.VISIBLE : View.GONE);
            // Progress dialogs hide both button dividers; all other dialogs hide the progress bar
            // instead.
            if (progress) {
                if (verticalDivider != null)
                    verticalDivider.setVisibility(View.GONE);
                if (horizontalDivider != null)
                    horizontalDivider.setVisibility(View.GONE);
            } else {
                //Hide the progress bar
                final ProgressBar progressBar = (ProgressBar) toRet.findViewById(R.id.dialog_progress_bar);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            positiveButton = (TextView) toRet.findViewById(R.id.dialog_positive);
            if (positiveLabel != null) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveLabel);
                // The click runs the listener when one is set, then dismisses.
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        if (positiveListener != null)
                            positiveListener.onClick(GenericDialog.this, DialogInterface.BUTTON_POSITIVE);
                        dismissAllowingStateLoss();
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            negativeButton = (TextView) toRet.findViewById(R.id.dialog_negative);
            if (negativeLabel != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeLabel);
                // Without a listener at this point, the negative button shows but has no click
                // handler until setNegativeListener is called.
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            negativeListener.onClick(GenericDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            dismissAllowingStateLoss();
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
                // With no negative button, the vertical divider is hidden as well.
                if (verticalDivider != null)
                    verticalDivider.setVisibility(View.GONE);
            }
            // onCreateDialog runs before onCreateView, so the dialog usually exists here; the
            // flags are reapplied, and setCancelable on the fragment keeps its own flag in step.
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(cancelable);
            }
            setCancelable(cancelable);
            return toRet;
        }

        @Override
        public void setCancelable(final boolean canc) {
            super.setCancelable(canc);
        }
    }
}
