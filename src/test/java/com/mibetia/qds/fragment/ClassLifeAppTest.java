package com.mibetia.qds.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.AppTest;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.ClassDynamicActivity;
import com.mibetia.qds.activity.MainActivity1;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Class life reached as a user does: a later launch (consent stored), log in, the home tab's tile. */
public abstract class ClassLifeAppTest extends AppTest {

    protected ActivityController<ClassDynamicActivity> classLife;

    /** The main screen after logging in; consent stored, the SDKs start as the launch screen starts them. */
    protected MainActivity1 home(String account) throws Exception {
        login(account, "Abc12345");
        return start(MainActivity1.class);
    }

    protected ClassDynamicActivity openClassLife(String account) throws Exception {
        tap(home(account), R.id.home_img5);
        classLife = Robolectric.buildActivity(ClassDynamicActivity.class, started(ClassDynamicActivity.class)).setup();
        return classLife.get();
    }

    /** The activity of the given class the app starts next, waited for (others started meanwhile are passed over). */
    protected Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** The row at pos, laid out on a tall screen so that every row is bound. */
    protected static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, 20000);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /** Pulls the list down (refresh) or up (load more), as the user's gesture does, until it settles again. */
    protected static void pull(RecyclerView rv, boolean down) throws InterruptedException {
        RefreshLayout layout = (RefreshLayout) rv.getParent();
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
        waitFor(() -> {
            idle(100);
            return layout.getState() == RefreshState.None;
        });
    }
}
