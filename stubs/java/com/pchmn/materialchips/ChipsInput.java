// Small working replacement for the unserved chips library's ChipsInput: type to filter the items, click one to select it as a chip, click a chip to remove it.
package com.pchmn.materialchips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChipsInput extends LinearLayout {

    private final List<ChipInterface> filterableList = new ArrayList<>();
    private final List<ChipInterface> selectedList = new ArrayList<>();
    private LinearLayout chipsLayout;
    private EditText filterEditText;
    private LinearLayout itemsLayout;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        // The attributes go only to LinearLayout and none of this view's own are read, unlike the
        // library's ChipsInput, which takes settings such as its hint and chip colours from XML
        // attributes.
        super(context, attrs);
        setOrientation(VERTICAL);

        HorizontalScrollView chipsScroll = new HorizontalScrollView(context);
        chipsLayout = new LinearLayout(context);
        chipsScroll.addView(chipsLayout);
        addView(chipsScroll);

        filterEditText = new EditText(context);
        filterEditText.setSingleLine(true);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showItems();
            }
        });
        addView(filterEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilterableList(List<? extends ChipInterface> list) {
        filterableList.clear();
        filterableList.addAll(list);
        showItems();
    }

    public List<? extends ChipInterface> getSelectedChipList() {
        return new ArrayList<>(selectedList);
    }

    private void showItems() {
        itemsLayout.removeAllViews();
        String filter = filterEditText.getText().toString().toLowerCase(Locale.ROOT);
        for (final ChipInterface item : filterableList) {
            if (selectedList.contains(item) || !item.getLabel().toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            TextView itemView = newTextView(item.getLabel());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedList.add(item);
                    showChips();
                    filterEditText.setText("");
                    showItems();
                }
            });
            itemsLayout.addView(itemView);
        }
    }

    private void showChips() {
        chipsLayout.removeAllViews();
        for (final ChipInterface chip : selectedList) {
            TextView chipView = newTextView(chip.getLabel() + "  \u00d7");
            chipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedList.remove(chip);
                    showChips();
                    showItems();
                }
            });
            chipsLayout.addView(chipView);
        }
    }

    private TextView newTextView(String text) {
        TextView textView = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        return textView;
    }
}
