/*
 * Base for screens: subclasses get a shared Prefs object, the request queue from RequestManager
 * and a short toast helper, and each screen stays listed in App from onCreate until onDestroy.
 */
package com.mibetia.qds.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.mibetia.qds.protocol.http.RequestManager;
import com.mibetia.qds.util.Prefs;

/**
 * Registers each screen with App, so App.exit() and closeMainActivity() can reach it.
 */
public class BaseActivity extends AppCompatActivity {

    protected Prefs prefs = Prefs.getPrefs();
    /**
     * Field initializers run when the activity is constructed, before onCreate, so App.getCtx()
     * must already return a context at that point.
     */
    protected RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getCtx().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        App.getCtx().removeActivity(this);
        super.onDestroy();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
