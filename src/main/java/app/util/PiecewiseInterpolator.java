package app.util;

import android.view.animation.Interpolator;

public class PiecewiseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float result;

        // 第一阶段：0-0.167 → 0.00-0.03
        if (input < 0.167f) {
            result = 0.03f * (input / 0.167f);
        }
        // 第二阶段：0.167-0.333 → 0.03-0.55
        else if (input < 0.333f) {
            result = 0.03f + 0.52000004f * ((input - 0.167f) / 0.167f);
        }
        // 第三阶段：0.333-0.667 → 0.55-0.60
        else if (input < 0.667f) {
            result = 0.55f + 0.050000012f * ((input - 0.333f) / 0.333f);
        }
        // 第四阶段：0.667-0.833 → 0.60-0.97
        else if (input < 0.833f) {
            result = 0.60f + 0.37f * ((input - 0.667f) / 0.167f);
        }
        // 第五阶段：0.833-1.0 → 0.97-1.00
        else {
            result = 0.97f + 0.029999971f * ((input - 0.833f) / 0.167f);
        }

        return result;
    }
}
