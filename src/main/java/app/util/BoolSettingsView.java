package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.constants.PermissionKeys;

public class BoolSettingsView {
    public static Boolean[] defaults = new Boolean[PermissionKeys.END.ordinal()];
    public static Boolean[] values = new Boolean[PermissionKeys.END.ordinal()];
    public static Runnable[] changeListeners = new Runnable[PermissionKeys.END.ordinal()];

    static {
        resetValues();
    }

    public static void resetValues() {
        for (int i = 0; i < values.length; ++i) {
            defaults[i] = null;
            values[i] = null;
            changeListeners[i] = null;

            PermissionKeys permSet = PermissionKeys.fromIndex(i);
            if (TextUtils.isEmpty(permSet.getKey())) {
                values[i] = permSet.getDefault(null);
            }
        }
    }

    public static View buildView(final Context ctx) {
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);

        final CompoundButton.OnCheckedChangeListener checkBoxListener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tagValue = buttonView.getTag();
                if (tagValue instanceof Integer) {
                    Context ctx = buttonView.getContext();

                    int resID = (Integer) tagValue;
                    ((Boolean[]) values)[resID] = isChecked;

                    PermissionKeys permSet = PermissionKeys.fromIndex(resID);
                    if (permSet.isSynced()) {
                        StepUtils.syncInt(ctx, permSet.getKey(), isChecked ? 1 : 0, -1);
                    }

                    // 运行变更监听器
                    Runnable changeListener = changeListeners[resID];
                    if (changeListener != null) {
                        changeListener.run();
                    }
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tagValue = view.getTag();
                if ((tagValue instanceof Integer)) {
                    int resID = (Integer) tagValue;

                    Context ctx = view.getContext();
                    PermissionKeys permSet = PermissionKeys.fromIndex(resID);

                    // 重新解析配置值
                    Boolean[] values = (Boolean[]) BoolSettingsView.values;
                    values[resID] = null;
                    values[resID] = FeatureFlags.resolveAbConfig(ctx, null, permSet.getDefault(ctx), permSet.getKey());

                    // 运行变更监听器
                    Runnable changeListener = changeListeners[resID];
                    if (changeListener != null) {
                        changeListener.run();
                    }

                    // Toast 显示值
                    Toast.makeText(ctx, String.valueOf(values[resID]), Toast.LENGTH_SHORT).show();
                }
            }
        };

        for (int i = 0; i < values.length; ++i) {
            final int resID = i;

            // 创建Base
            LinearLayout base = new LinearLayout(ctx);
            base.setGravity(Gravity.CENTER_VERTICAL);
            base.setOrientation(LinearLayout.HORIZONTAL);

            Boolean[] values = (Boolean[]) BoolSettingsView.values;
            PermissionKeys permSet = PermissionKeys.fromIndex(resID);
            Boolean value = values[resID] != null ? values[resID] : permSet.getDefault(ctx);

            // 创建 CheckBox
            CheckBox valueView = new CheckBox(ctx);
            valueView.setTag(resID);
            valueView.setText(permSet.toString());
            valueView.setChecked(value);
            valueView.setOnCheckedChangeListener(checkBoxListener);

            base.addView(valueView);

            // valueView加入布局
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) valueView.getLayoutParams();
            params.width = 0;
            params.weight = 1.0f;

            // 创建 Button
            Button btn = new Button(ctx);
            btn.setTag(resID);
            btn.setText(StringDecoder.decode("", ""));
            btn.setOnClickListener(onClickListener);

            // 启用或者禁用
            if (TextUtils.isEmpty(permSet.getKey())) {
                btn.setEnabled(false);
            }
            else if (permSet.isSynced()) {
                if (changeListeners[resID] == null) {
                    btn.setEnabled(false);
                }
            }

            base.addView(btn);

            // btn加入布局
            params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.width = 0;
            params.weight = 1.0f;

            // 加入图层
            container.addView(base, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return container;
    }
}
