package com.mibetia.qds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.qds.AppTest;
import com.mibetia.qds.R;
import com.mibetia.qds.activity.MainActivity1;
import com.mibetia.qds.fragment.learn.PaperTreeDialog;
import com.mibetia.qds.web.WebChildActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The learn tab reached as a user does: logged in, MainActivity1's learn tab tapped (a phone tall enough to show whole lists). */
@Config(qualifiers = "w320dp-h1000dp-normal")
public abstract class LearnAppTest extends AppTest {
    protected MainActivity1 main;
    protected LearnFragment learn;

    /** Gives the user a subject package valid until tomorrow: only tests do this (it is bought elsewhere). */
    protected void pay(String account) {
        JsonObject pack = new JsonObject();
        pack.addProperty("expires", LocalDate.now().plusDays(1).toString());
        JsonArray packs = new JsonArray();
        packs.add(pack);
        server.store.find("users", "username", account).add("subjectPackages", packs);
    }

    /** Logs in, taps the learn tab and waits for the head tabs. */
    protected void openLearn(String account) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(account, "Abc12345");
        main = start(MainActivity1.class, nextStarted());
        tap(main, R.id.main_learn_ll);
        waitFor(() -> (learn = (LearnFragment) main.getSupportFragmentManager().findFragmentByTag("learn")) != null
                && learn.getView() != null && tabs().getChildCount() > 0);
    }

    protected ViewGroup tabs() {
        return (ViewGroup) ((ViewGroup) learn.getView().findViewById(R.id.learn_indicator)).getChildAt(0);
    }

    /** Taps head tab i; returns its page once shown. */
    protected Fragment showPage(int i) throws InterruptedException {
        tabs().getChildAt(i).performClick();
        ViewPager pager = learn.getView().findViewById(R.id.learn_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        waitFor(() -> page.getView() != null);
        return page;
    }

    /** The texts of view id in each row the list shows now. */
    protected static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            out.add(v instanceof TextView ? ((TextView) v).getText().toString() : null);
        }
        return out;
    }

    /** The first shown view under root whose text is text, or null. */
    protected static View find(View root, String text) {
        return find(root, text::equals);
    }

    private static View find(View root, Predicate<String> text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.test(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many dialogs on screen show a text holding part. */
    protected static long dialogsShowing(String part) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), t -> t.contains(part)) != null).count();
    }

    /** Taps what shows text (the view or the nearest parent that takes taps). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The row of list showing text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits for a shown dialog of the type; returns its window's view. */
    protected static View dialog(Class<? extends Dialog> type) throws InterruptedException {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the PaperTreeDialog; returns its title and choices. */
    protected static List<String> choices() throws InterruptedException {
        ViewGroup box = dialog(PaperTreeDialog.class).findViewById(R.id.dialog_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            View c = box.getChildAt(i);
            out.add(((TextView) (c instanceof TextView ? c : c.findViewById(R.id.dialog_title))).getText().toString());
        }
        return out;
    }

    /** Taps a choice of the dialog shown last. */
    protected static void choose(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Waits for the next screen the main screen starts; asserts it is of the type and returns its intent. */
    protected Intent started(Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The url of the web page started next. */
    protected String startedPage() throws InterruptedException {
        return started(WebChildActivity.class).getStringExtra(WebChildActivity.KEY_URL).replace(server.url(), "");
    }
}
