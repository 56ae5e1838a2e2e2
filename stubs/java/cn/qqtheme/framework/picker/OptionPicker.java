// Stand-in for the option picker library: a dialog with one NumberPicker over the options and an
// 确定 button that hands the chosen index and text to OnOptionPickListener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class OptionPicker extends Dialog {
    private final NumberPicker picker;
    private OnOptionPickListener listener;

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, final String[] items) {
        super(activity);
        picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, items.length - 1));
        if (items.length > 0) {
            picker.setDisplayedValues(items);
        }
        Button ok = new Button(activity);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                int i = picker.getValue();
                if (listener != null && i < items.length) {
                    listener.onOptionPicked(i, items[i]);
                }
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(picker);
        root.addView(ok);
        setContentView(root);
    }

    /** Divider and text size are not applied by the stand-in. */
    public void setDividerRatio(float ratio) {
    }

    public void setTextSize(int size) {
    }

    public void setSelectedIndex(int index) {
        picker.setValue(index);
    }

    public void setCycleDisable(boolean disable) {
        picker.setWrapSelectorWheel(!disable);
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }
}
