package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.config2.FeatureFlags;
import app.base.StringDecoder;
import app.constants.IntSetting;

public class IntSettingsView {
    public static Integer[] settingValues = new Integer[IntSetting.END.ordinal()];

    static {
        resetValues();
    }

    public static void resetValues() {
        for (int i = 0; i < settingValues.length; ++i) {
            settingValues[i] = null;
        }
    }

    public static View buildView(final Context ctx) {
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);

        final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Object tagValue = seekBar.getTag();
                if (tagValue instanceof Integer) {
                    int resID = (Integer) tagValue;
                    IntSetting intSet = IntSetting.fromIndex(resID);

                    Integer[] values = (Integer[]) settingValues;
                    values[resID] = i;

                    Context ctx = seekBar.getContext();
                    StepUtils.getOrSetInt(ctx, intSet.getKey(), i, intSet.getDefault(ctx));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Object tagValue = seekBar.getTag();
                if (tagValue instanceof Integer) {
                    int resID = (Integer) tagValue;
                    Integer[] values = (Integer[]) settingValues;

                    // Toast 显示值
                    Context ctx = seekBar.getContext();
                    Toast.makeText(ctx, String.valueOf(values[resID]), Toast.LENGTH_SHORT).show();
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
                    IntSetting intSet = IntSetting.fromIndex(resID);

                    // 重新解析配置值
                    Integer[] values = (Integer[]) settingValues;
                    values[resID] = null;
                    values[resID] = FeatureFlags.resolveIntConfig(ctx, null, intSet.getDefault(ctx), intSet.getKey());

                    // Toast 显示值
                    Toast.makeText(ctx, String.valueOf(values[resID]), Toast.LENGTH_SHORT).show();
                }
            }
        };

        for (int i = 0; i < settingValues.length; ++i) {
            final int resID = i;
            final IntSetting intSet = IntSetting.fromIndex(resID);

            // 创建Base
            LinearLayout base = new LinearLayout(ctx);
            base.setGravity(Gravity.CENTER_VERTICAL);
            base.setOrientation(LinearLayout.HORIZONTAL);

            Integer[] values = (Integer[]) settingValues;
            Integer value = values[resID] != null ? values[resID] : intSet.getDefault(ctx);

            View valueView;

            if (intSet.getLevelCount() == 0) {
                // 创建 EditText
                valueView = new EditText(ctx);

                final Context appContext = ctx.getApplicationContext();

                valueView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                ((EditText) valueView).setText(String.valueOf(value));
                ((EditText) valueView).setInputType(InputType.TYPE_CLASS_NUMBER);

                ((EditText) valueView).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            Integer intValue = Integer.parseInt(s.toString());

                            Integer[] values = (Integer[]) settingValues;
                            values[resID] = intValue;
                            Toast.makeText(appContext, String.valueOf(values[resID]), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            // 输入不是有效整数时忽略
                        }
                    }
                });
            } else {
                // 创建 SeekBar
                valueView = new SeekBar(ctx);
                valueView.setTag(resID);

                ((SeekBar) valueView).setMax(intSet.getLevelCount() - 1);
                ((SeekBar) valueView).setProgress(value);
                ((SeekBar) valueView).setOnSeekBarChangeListener(seekBarListener);
            }

            base.addView(valueView);

            // valueView加入布局
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) valueView.getLayoutParams();
            params.width = 0;
            params.weight = 1.0f;

            TextView nameView = new TextView(ctx);
            nameView.setText(intSet.toString());
            base.addView(nameView);

            // nameView加入布局
            params = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            params.width = 0;
            params.weight = 1.0f;

            // 创建 Button
            Button btn = new Button(ctx);
            btn.setTag(resID);
            btn.setText(StringDecoder.decode("", ""));
            btn.setOnClickListener(onClickListener);

            // 启用或者禁用
            if (TextUtils.isEmpty(intSet.getKey())) {
                btn.setEnabled(false);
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
