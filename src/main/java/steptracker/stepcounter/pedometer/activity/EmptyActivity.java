/*
 * Pass-through screen with no layout. It asks the app to hide the new feature dialog and records a
 * widget click when launched from the widget. It then forwards all of its own extras to
 * SplashActivity as a launcher main intent and finishes itself.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import ri.IapProduct;
import ri.IapTracker;

import app.broadcast.LocalBroadcaster;

public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_HIDE_NEW_FEATURE_DIALOG"));
        String launchFrom = this.getIntent().getStringExtra("launch_from");
        // isEmpty also covers null, so a launch without launch_from skips tracking.
        if(!TextUtils.isEmpty(launchFrom) && launchFrom.equals("lfrom_widget")){
            IapTracker.track(this, IapProduct.Uv_WidgetClick);
        }
        Intent main = new Intent(this, SplashActivity.class);
        main.putExtras(this.getIntent());
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setAction(Intent.ACTION_MAIN);
        this.startActivity(main);
        EmptyActivity.this.finish();
    }
}
