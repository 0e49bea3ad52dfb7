/*
 * Builds a horizontal row of one-character input boxes from XML attributes and reports their
 * joined value. Each box's watcher moves focus to the following box after one character. Once
 * getOTP() passes hasValidOTP(), the watcher hands the value to the listener set by
 * setOtpListener(). The starting value is typed in after all watchers exist, so it moves focus
 * too, but it reaches no listener because none can be set yet.
 */
package com.smart.television.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.smart.television.launcher.listeners.OtpListener;

/**
 * A row of one-digit boxes (layout_otpview each). app:otp_number sets how many (4 by default),
 * app:otp a starting value, app:text_background_color, android:textColor and android:inputType
 * the look of the boxes. Typing a digit moves on to the next box; the listener hears the whole
 * value once every box is filled.
 */
public class MyOtpview extends LinearLayout {
    /**
     * Created before any box, so the watchers that index it never see it null; its length is the
     * box count.
     */
    private final EditText[] boxes;
    private OtpListener listener;

    public MyOtpview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
        int count = a.getInt(R.styleable.OtpView_otp_number, 4);
        int textColor = a.getColor(R.styleable.OtpView_android_textColor, Color.BLACK);
        int background = a.getColor(R.styleable.OtpView_text_background_color, Color.WHITE);
        int inputType = a.getInt(R.styleable.OtpView_android_inputType, InputType.TYPE_CLASS_NUMBER);
        String otp = a.getString(R.styleable.OtpView_otp);
        a.recycle();

        boxes = new EditText[count];
        for (int i = 0; i < count; i++) {
            // Inflated with this row as parent but not attached, so the layout's own parameters
            // apply; addView below attaches it.
            final EditText box = (EditText) LayoutInflater.from(context).inflate(R.layout.layout_otpview, this, false);
            box.setTextColor(textColor);
            box.setBackgroundColor(background);
            box.setInputType(inputType);
            final int next = i + 1;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Moves on only for exactly one character and never past the last box: with 4
                    // boxes, typing in box 3 (next is 4) keeps focus there.
                    if (s.length() == 1 && next < boxes.length) {
                        boxes[next].requestFocus();
                    }
                    if (listener != null && hasValidOTP()) {
                        listener.otpFinished(getOTP());
                    }
                }
            });
            boxes[i] = box;
            addView(box);
        }
        // Fills at most count boxes from the starting value: with 4 boxes and "12", boxes 0 and 1
        // get '1' and '2' and the rest stay empty.
        for (int i = 0; otp != null && i < count && i < otp.length(); i++) {
            boxes[i].setText(String.valueOf(otp.charAt(i)));
        }
    }

    public void setOtpListener(OtpListener listener) {
        this.listener = listener;
    }

    /** The digits typed so far, in order. */
    public String getOTP() {
        StringBuilder otp = new StringBuilder();
        for (EditText box : boxes) {
            otp.append(box.getText());
        }
        return otp.toString();
    }

    /** True when every box holds one digit. */
    public boolean hasValidOTP() {
        String otp = getOTP();
        // The length must equal the box count and every character must be a digit: with 4 boxes,
        // "1234" passes while "12a4" or "123" fail.
        return otp.length() == boxes.length && otp.matches("[0-9]+");
    }
}
