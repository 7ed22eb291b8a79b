/*
 * An edit text that shapes digit entry into a yyyy-MM-dd date while the user types. When focus
 * leaves and the digits parse as a real date, it rewrites the text in that form. A text watcher
 * inserts dashes after the year and month, zero-pads a single month or day digit that cannot begin
 * a valid two-digit value, and drops a month or day that is out of range. An edit that removes
 * characters is never reshaped. The watcher calls setText on the field it watches, so the
 * isRunning flag makes the nested callback return straight away.
 */
package cn.ke51.ride.helper.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import cn.ke51.ride.helper.view.widget.MyToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateInputMask extends AppCompatEditText {

    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public DateInputMask(Context context) {
        super(context);
        setupListener();
    }

    public DateInputMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListener();
    }

    public DateInputMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListener();
    }

    private void setupListener() {
        // Parsing is strict, so "20241301" is not a date and is left as typed rather than
        // rolled over to "2025-01-01".
        inputFormat.setLenient(false);
        setOnFocusChangeListener((v, hasFocus) -> {
            // Text that does not parse is left as typed when focus leaves, and text that does
            // parse is rewritten in the dashed form.
            if (!hasFocus && isValidDate()) {
                formatText();
            }
        });
        setInputType((InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An edit counts as a deletion when it removes more characters than it adds. For
                // example, a backspace gives count 1 and after 0. The flag then stops
                // afterTextChanged from re-adding a dash the user just removed.
                isDeleting = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String origin = s.toString();
                // Anything besides digits and dashes shows a toast and stays as entered. Empty
                // text passes this check.
                if (!TextUtils.isEmpty(origin) && !origin.trim().replace("-", "").matches("[0-9]+")) {
                    MyToast.show("输入不合格字符串");
                    return;
                }
                if (isRunning || isDeleting) {
                    return;
                }
                isRunning = true;
                // Trace for the year: typing "2024" gives one part of length 4, so the text
                // becomes "2024-".
                String[] nums = origin.split("-");
                if (nums.length == 1) {
                    if (nums[0].length() >= 4) {
                        origin = origin.substring(0, 4) + "-" + origin.substring(4);
                    }
                }
                if (nums.length == 2) {
                    // A single month digit from 2 to 9 cannot start a valid two-digit month, so
                    // "2024-3" becomes "2024-03". A 0 or 1 waits for a second digit.
                    if (nums[1].length() == 1 && Integer.parseInt(nums[1]) >= 2) {
                        nums[1] = "0" + nums[1];
                        origin = TextUtils.join("-", nums);
                    } else if (nums[1].length() > 2) {
                        if (Integer.parseInt(nums[1].substring(0, 2)) > 12) {
                            origin = origin.substring(0, origin.lastIndexOf("-") + 1);
                        } else {
                            origin = origin.substring(0, 7) + "-" + origin.substring(7);
                        }
                    }
                }
                if (nums.length == 3) {
                    // A single day digit from 4 to 9 is padded, so "2024-03-5" becomes
                    // "2024-03-05". A digit from 0 to 3 waits for a second digit.
                    if (nums[2].length() == 1 && Integer.parseInt(nums[2]) >= 4) {
                        nums[2] = "0" + nums[2];
                        origin = TextUtils.join("-", nums);
                    } else if (nums[2].length() > 2) {
                        // Only the first two day digits are checked: "2024-03-325" is cut back to
                        // "2024-03-". "2024-03-125" passes here and is then trimmed to 10
                        // characters below.
                        if (Integer.parseInt(nums[2].substring(0, 2)) > 31) {
                            origin = origin.substring(0, origin.lastIndexOf("-") + 1);
                        }
                    }
                }
                if (origin.length() > 10) {
                    origin = origin.substring(0, 10);
                }
                // This re-enters the watcher, where isRunning makes the nested call return. Moving
                // the cursor to the end keeps further typing appending.
                setText(origin);
                setSelection(origin.length());
                isRunning = false;
            }
        });
    }

    private void formatText() {
        try {
            // The dashes are removed so the strict yyyyMMdd pattern can parse the text:
            // "2024-03-05" becomes "20240305", which parses and formats back to "2024-03-05".
            String rawDate = getText().toString().replace("-", "");
            setText(outputFormat.format(inputFormat.parse(rawDate)));
        } catch (ParseException e) {
            setText("");
        }
    }

    /**
     * True for any text whose dash-free form parses under the strict pattern. The focus listener
     * also uses this check.
     */
    public boolean isValidDate() {
        try {
            String rawDate = getText().toString().replace("-", "");
            inputFormat.parse(rawDate);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
