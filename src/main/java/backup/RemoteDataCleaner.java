package backup;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Deletes the signed-in user's backup from Firebase Storage (the file the drive sync uploads).
 * The outcome reaches the handler as message what, with "success", the error or "no user".
 */
public class RemoteDataCleaner {
    public static void removeData(Context context, final Handler handler, final int what) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            handler.obtainMessage(what, "no user").sendToTarget();
            return;
        }
        FirebaseStorage.getInstance().getReference().child("/backup/" + user.getUid() + "/backup.data").delete()
                .addOnCompleteListener(task -> handler.obtainMessage(what,
                        task.isSuccessful() ? "success" : String.valueOf(task.getException())).sendToTarget());
    }
}
