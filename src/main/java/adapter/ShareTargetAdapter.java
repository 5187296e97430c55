/*
 * Turns the activities that can handle a share into a tappable list, reading each one's icon,
 * label and package name once, in the constructor. Binding only copies these stored values into
 * the row. A tap opens the chosen package through StepHelper and then dismisses the host dialog,
 * if there is one.
 */
package adapter;

import app.util.StepHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

public class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.ShareViewHolder> {
    Context	context;
    Dialog dialog = null;

    static class ShareTarget {
        Drawable icon;
        String label;
        String packageName;
    }
    List<ShareTarget>	targets = null;
    public ShareTargetAdapter(Context c, Dialog dialog, List<ResolveInfo> origins) {
        this.context = c;
        // Sized to the number of resolved activities, since exactly one target is added for each
        // of them.
        targets = new ArrayList<>(origins.size());
        this.dialog = dialog;

        // Icons and labels are loaded here once, so scrolling does not call the PackageManager
        // again.
        PackageManager pm = c.getApplicationContext().getPackageManager();
        for ( ResolveInfo r: origins ) {
            ShareTarget t = new ShareTarget();
            t.icon = r.loadIcon( pm);
            t.label = r.loadLabel( pm).toString();
            t.packageName = StepHelper.getPackageName(r);
            targets.add(t);
        }
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        ShareTarget t = targets.get(position);
        holder.iconView.setImageDrawable(t.icon);
        holder.labelView.setText(t.label);
    }

    @Override
    public @NonNull
    ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_share_target, parent, false);
        return new ShareViewHolder(itemView);
    }

    class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView	iconView;
        TextView labelView;

        public ShareViewHolder(View v){
            super(v);
            iconView = v.findViewById( R.id.icon);
            labelView = v.findViewById( R.id.title);
            v.setOnClickListener( this);
        }

        @Override
        public void onClick(View v){
            int pos = getAdapterPosition();
            // The position is read at tap time, so it follows the current adapter position of the
            // row.
            ShareTarget t = targets.get(pos);
            StepHelper.openPackage(v.getContext(),  t.packageName);
            // Without a dialog, only the package is opened and nothing is dismissed.
            if ( dialog != null ) {
                dialog.dismiss();
            }
        }
    }

}
