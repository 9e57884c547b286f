// Stand-in for the PDF SDK's settings item: a labelled choice that shows when it is activated.
package com.pspdfkit.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class SettingsModePickerItem extends TextView {
    private static final int[] ACTIVATED = {android.R.attr.state_activated};

    public SettingsModePickerItem(@NonNull Context context) {
        this(context, null);
    }

    public SettingsModePickerItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        StateListDrawable background = new StateListDrawable();
        background.addState(ACTIVATED, new ColorDrawable(ContextCompat.getColor(context, R.color.pspdf__settings_mode_picker_item_activated)));
        background.addState(new int[0], new ColorDrawable(ContextCompat.getColor(context, R.color.pspdf__settings_mode_picker_item_default)));
        setBackground(background);
        setTextColor(new ColorStateList(new int[][] {ACTIVATED, new int[0]}, new int[] {Color.WHITE, 0xFF212121}));
    }
}
