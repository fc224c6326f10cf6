package jp.co.norlalin.sayu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * Small helpers shared by the screens: toasts, the app's version code, the display scale and the
 * press animation of buttons.
 */
public class Util {

    // background is one of SuperToast.Background's colours; duration is in milliseconds.
    public static void showSuperToast(Context context, String message, int background, int duration) {
        SuperToast toast = new SuperToast(context);
        toast.setText(message);
        toast.setBackground(background);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // 0 when the package cannot be read.
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // Pixels per dp of the activity's display.
    public static float getDisplayScale(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    // A short press: the view shrinks a little around its centre and comes back.
    public static Animation makeButtonAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, view.getWidth() / 2, view.getHeight() / 2);
        anim.setDuration(150);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }
}
