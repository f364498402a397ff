/*
 * Static helpers for the Robolectric tests. click and layout drain the main looper so posted work
 * runs, and lists and texts read what a laid-out screen shows. started and next follow the record
 * of started activities kept by the shadow application. record and classIntent reach into the
 * BackendServer's data and build screen intents. next consumes the recorded start, so each start
 * can be checked only once.
 */
package com.lannezo.huiduteacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: tap, lay out and read screens, follow started ones, read the stand-in's data. */
public final class Screens {
    private Screens() {
    }

    /** A tap; re-arms ButterKnife's static click debounce, which an earlier test may leave off. */
    public static void click(View view) {
        try {
            // The field is private, hence reflection; if it is ever missing or renamed, the test
            // fails with an AssertionError instead of silently skipping the re-arm.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // performClick returns false when the view has no click listener, which fails the test
        // here.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main looper, such as a tab switch, before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due and lays the screen out, so list rows exist. */
    public static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 pass gives a RecyclerView a real size so it binds rows; without it
        // there are no row views to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Whether the screen's list (R.id.listView), laid out, shows the text. */
    public static boolean lists(Activity activity, String text) {
        layout(activity);
        // The trailing bar anchors the end of a text: 向日葵 does not match 向日葵班|, though a suffix
        // such as 日葵班 still would.
        return texts(activity.findViewById(R.id.listView)).contains(text + "|");
    }

    /** The texts of the shown TextViews under the view, each followed by "|". */
    public static String texts(View view) {
        // Starts with this view's own text, then appends every child's texts depth-first.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        // A view that is not VISIBLE discards its own text and its children's, so hidden rows
        // never match.
        return view.getVisibility() == View.VISIBLE ? out.toString() : "";
    }

    public static View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so an
        // off-screen row ends in a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean started() {
        // peek leaves the start in the record, so a later next still sees it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The activity started next (it must be of the type), created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        // Removes the start from the record; with none started the intent is null and the next
        // line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the very intent the app sent, so its extras
        // arrive as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's top-level fragments are searched, not nested child fragments; the
        // first match of the type wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void confirm() {
        // Taps the newest AlertDialog's positive button through click, so the looper is drained
        // afterwards as well.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The screen, started with the seeded class 1. */
    public static <T extends Activity> T withClass1(Class<T> screen) {
        return Robolectric.buildActivity(screen, classIntent(screen)).setup().get();
    }

    /** An intent for the screen carrying the seeded class 1 (向日葵班). */
    public static Intent classIntent(Class<? extends Activity> screen) {
        // The id and name match the class seeded in the BackendServer's data, so screens asking
        // the server about class 1 find it.
        MyClassResult.Recommond c = new MyClassResult.Recommond();
        c.classid = 1;
        c.groupid = "group1";
        c.name = "向日葵班";
        c.image = "https://cdn.example/class1.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        AppDataUtil.putRecommond(intent, c);
        return intent;
    }

    /** The stand-in's record with key = id in its data list (teachers, classes), or null. */
    public static JsonObject record(BackendServer server, String list, String key, int id) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            // Every record in the list must carry the key; getAsInt fails on a missing or
            // non-numeric value.
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
