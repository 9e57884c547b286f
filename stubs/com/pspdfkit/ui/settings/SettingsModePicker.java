// Stand-in for the PDF SDK's settings picker: rows of choices for page layout, transition and scroll direction.
package com.pspdfkit.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.configuration.theming.ThemeMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SettingsModePicker extends LinearLayout {

    public interface OnModeChangedListener {
        void OnScrollDirectionChange(@NonNull PageScrollDirection direction);

        void OnPageLayoutChange(@NonNull PageLayoutMode layoutMode);

        void OnScrollModeChange(@NonNull PageScrollMode scrollMode);

        void OnThemeChange(@NonNull ThemeMode theme);

        void OnScreenTimeoutChange(long timeout);
    }

    private final Map<SettingsMenuItemType, Row> rows = new EnumMap<>(SettingsMenuItemType.class);
    @Nullable private OnModeChangedListener listener;

    public SettingsModePicker(@NonNull Context context) {
        this(context, null);
    }

    /**
     * No theme or screen-timeout row is built here, so OnThemeChange and OnScreenTimeoutChange
     * never fire, though the SDK's picker also offers those settings.
     */
    public SettingsModePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rows.put(SettingsMenuItemType.PAGE_LAYOUT, addRow(R.string.pspdf__page_layout, PageLayoutMode.values(),
                new int[] {R.string.pspdf__page_layout_auto, R.string.pspdf__page_layout_single, R.string.pspdf__page_layout_double},
                mode -> { if (listener != null) listener.OnPageLayoutChange(mode); }));
        rows.put(SettingsMenuItemType.PAGE_TRANSITION, addRow(R.string.pspdf__page_transition, PageScrollMode.values(),
                new int[] {R.string.pspdf__page_transition_per_page, R.string.pspdf__page_transition_continuous},
                mode -> { if (listener != null) listener.OnScrollModeChange(mode); }));
        rows.put(SettingsMenuItemType.SCROLL_DIRECTION, addRow(R.string.pspdf__scroll_direction, PageScrollDirection.values(),
                new int[] {R.string.pspdf__scroll_direction_horizontal, R.string.pspdf__scroll_direction_vertical},
                direction -> { if (listener != null) listener.OnScrollDirectionChange(direction); }));
    }

    /** Shows the rows of [types] only. */
    public void setItemsVisibility(@NonNull EnumSet<SettingsMenuItemType> types) {
        for (Map.Entry<SettingsMenuItemType, Row> row : rows.entrySet()) {
            row.getValue().view.setVisibility(types.contains(row.getKey()) ? VISIBLE : GONE);
        }
    }

    public void setScrollMode(@NonNull PageScrollDirection direction) {
        rows.get(SettingsMenuItemType.SCROLL_DIRECTION).select(direction);
    }

    public void setPageLayoutMode(@NonNull PageLayoutMode layoutMode) {
        rows.get(SettingsMenuItemType.PAGE_LAYOUT).select(layoutMode);
    }

    public void setTransitionMode(@NonNull PageScrollMode scrollMode) {
        rows.get(SettingsMenuItemType.PAGE_TRANSITION).select(scrollMode);
    }

    public void setOnModeChangedListener(@Nullable OnModeChangedListener listener) {
        this.listener = listener;
    }

    private <E extends Enum<E>> Row addRow(int title, E[] values, int[] labels, Consumer<E> onPick) {
        Row row = new Row(new LinearLayout(getContext()));
        row.view.setOrientation(VERTICAL);
        TextView header = new TextView(getContext());
        header.setText(title);
        row.view.addView(header);
        LinearLayout choices = new LinearLayout(getContext());
        for (int i = 0; i < values.length; i++) {
            E value = values[i];
            SettingsModePickerItem item = new SettingsModePickerItem(getContext());
            item.setText(labels[i]);
            item.setOnClickListener(v -> {
                row.select(value);
                onPick.accept(value);
            });
            choices.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.items.add(item);
        }
        row.view.addView(choices);
        addView(row.view);
        return row;
    }

    private static final class Row {
        final LinearLayout view;
        final List<SettingsModePickerItem> items = new ArrayList<>();

        Row(LinearLayout view) {
            this.view = view;
        }

        void select(Enum<?> value) {
            for (int i = 0; i < items.size(); i++) items.get(i).setActivated(i == value.ordinal());
        }
    }
}
