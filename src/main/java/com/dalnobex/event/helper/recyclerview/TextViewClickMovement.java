/*
 * Turns taps and long presses on a TextView into link actions by sending each touch to a
 * GestureDetector and classifying the touched text with the android.util.Patterns matchers as
 * phone, web URL, email or none. onTouchEvent stores the widget and its spannable in fields that
 * the inner gesture listener reads later, so it has to run before any gesture callback. A
 * confirmed single tap goes to the listener if one is set; otherwise it opens a URL through
 * NetworkUtil, starts an email chooser or opens the dialer. A long press copies the text to the
 * clipboard, shows a toast, then tells the listener.
 */
package com.dalnobex.event.helper.recyclerview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dalnobex.event.utils.NetworkUtil;

public class TextViewClickMovement extends LinkMovementMethod {
    private final String TAG = "TextViewClickMovement";
    private final GestureDetector mGestureDetector;
    private final Context context;
    @Nullable
    private final OnTextViewClickMovementListener mListener;
    /**
     * Widget and text of the most recent touch, overwritten on every event and read by the gesture
     * callbacks.
     */
    private TextView mWidget;
    private Spannable mBuffer;

    public TextViewClickMovement(@NonNull Context context, @Nullable OnTextViewClickMovementListener listener) {
        this.context = context;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new SimpleOnGestureListener());
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        mWidget = widget;
        mBuffer = buffer;
        // The parent LinkMovementMethod handling is never called, so ClickableSpan clicks happen
        // only through the gesture listener below.
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    public enum LinkType {
        PHONE, WEB_URL, EMAIL_ADDRESS, NONE
    }

    public interface OnTextViewClickMovementListener {
        /**
         * @param tappedText the text that the user tapped on
         * @param linkType   classification of the tapped text, could be {@link LinkType#PHONE}, {@link
         *                   LinkType#WEB_URL} or {@link LinkType#EMAIL_ADDRESS} or {@link LinkType#NONE}
         */
        void onLinkClicked(String tappedText, LinkType linkType);

        /**
         * @param selectedText the text that the user selected on
         * @param linkType     classification of the tapped text, could be {@link LinkType#PHONE}, {@link
         *                     LinkType#WEB_URL} or {@link LinkType#EMAIL_ADDRESS} or {@link LinkType#NONE}
         */
        void onLongClick(String selectedText, LinkType linkType);
    }

    /**
     * Inner, non-static class so it can read the outer class's widget, buffer, context and
     * listener fields.
     */
    class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String TAG = "SimpleOnGestureListener";

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("TextViewClick", "####onLongPress");
            // Used only in the log lines below.
            String bufferString = mBuffer.toString();
            try {
                Log.d(TAG, "####onLongPress ID: " + mWidget.getId() + "\nText: " + bufferString);
                String selectedText = getLinkText(mWidget, mBuffer, e);

                LinkType linkType = LinkType.NONE;
                // Label for the ClipData; stays "Copied" when no pattern matches.
                String title = "Copied";

                // Checks run phone, then URL, then email, so text matching more than one gets the
                // first type; matches() needs the whole string to match, so a whole-text fallback
                // with other words around a link gives NONE.
                if (Patterns.PHONE.matcher(selectedText).matches()) {
                    linkType = LinkType.PHONE;
                    title = "Number copied";
                } else if (Patterns.WEB_URL.matcher(selectedText).matches()) {
                    linkType = LinkType.WEB_URL;
                    title = "URL copied";
                } else if (Patterns.EMAIL_ADDRESS.matcher(selectedText).matches()) {
                    linkType = LinkType.EMAIL_ADDRESS;
                    title = "Email copied";
                }

                Log.d("ProductDetail", "####onLongClick - " + bufferString);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // With no clipboard service, both the copy and the toast are skipped, but the
                // listener is still told.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(title, selectedText));
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }

                if (mListener != null)
                    mListener.onLongClick(selectedText, linkType);
            } catch (Exception ex) {
                // Any failure is sent to Crashlytics and swallowed, so a bad touch does not crash
                // the app.
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("TextViewClick", "####onSingleTapConfirmed");
            try {
                String linkText = getLinkText(mWidget, mBuffer, e);
                LinkType linkType = LinkType.NONE;

                if (Patterns.PHONE.matcher(linkText).matches()) {
                    linkType = LinkType.PHONE;
                } else if (Patterns.WEB_URL.matcher(linkText).matches()) {
                    linkType = LinkType.WEB_URL;
                } else if (Patterns.EMAIL_ADDRESS.matcher(linkText).matches()) {
                    linkType = LinkType.EMAIL_ADDRESS;
                }

                // A listener takes every tap, NONE included, and the built-in actions run only
                // when there is no listener.
                if (mListener != null) {
                    Log.d(TAG, "----> Tap Occurs on TextView with ID: " + mWidget.getId() +
                            "\nLink Text: " + linkText + "\nLink Type: " + linkType + "\n<----");
                    mListener.onLinkClicked(linkText, linkType);
                } else if (linkType == LinkType.WEB_URL) {
                    // The context must be an Activity here; any other context throws
                    // ClassCastException, which the catch below logs.
                    NetworkUtil.INSTANCE.openChromeBrowser((Activity) context, linkText);
                } else if (linkType == LinkType.EMAIL_ADDRESS) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    // Prefixes the tapped address with the mailto: scheme so ACTION_SENDTO offers
                    // only email apps.
                    Uri data = Uri.parse("mailto:" + linkText).buildUpon().build();
                    mailIntent.setData(data);
                    // Checking for a handling activity first shows a toast instead of failing when
                    // no email app exists.
                    if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(mailIntent, "Send Email"));
                    } else {
                        Toast.makeText(context, "Email apps not found", Toast.LENGTH_SHORT).show();
                    }
                } else if (linkType == LinkType.PHONE) {
                    // No handler check is made here; a failing start is caught below.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + linkText)));
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
            // Returns false whether or not a link was handled.
            return false;
        }

        @NonNull
        private String getLinkText(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            // Moves the touch point into layout coordinates: subtract the padding, then add the
            // scroll. For example x 50 with left padding 16 and no scroll gives 34.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Finds the line under the vertical position, then the character offset nearest the
            // horizontal position on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that offset; the first one's text is
            // returned, or the whole text when no span covers it.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);
            if (link.length != 0) {
                return buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString();
            } else {
                return buffer.toString();
            }
        }
    }
}
