/*
 * Shows four selectable tabs above one shared embedded web page fragment. A tab change hides that
 * page, resets all four tabs to their unselected icon, colour and underline, then shows or creates
 * the page. It then asks the page to switch to a route, highlights the chosen tab and commits, all
 * in one transaction. A single AdaptionPageFragment serves every tab, so the tabs differ only in
 * the route key passed to it. The first tab is selected when the view is created, which also
 * creates the page fragment the first time.
 */
package com.mibetia.qds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.qds.R;
import com.mibetia.qds.base.BaseFragment;
import com.mibetia.qds.view.ImageTextView;

public class AdaptionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each tab is made of a clickable row, a title with a left icon and an underline view; the
     * selected look is built from all three.
     */
    private LinearLayout learnll, unitll, reportll, pathll;
    private ImageTextView learntv, unittv, reporttv, pathtv;
    private View learnv, unitv, reportv, pathv;

    /**
     * The one child page shared by all tabs; null until the first selection adds it, unless the
     * child fragment manager restored it.
     */
    private AdaptionPageFragment adaptionPageFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adaption, null);
        learnll = view.findViewById(R.id.adaption_learn_ll);
        learntv = view.findViewById(R.id.adaption_learn_title);
        learnv = view.findViewById(R.id.adaption_learn_line);
        unitll = view.findViewById(R.id.adaption_unit_ll);
        unittv = view.findViewById(R.id.adaption_unit_title);
        unitv = view.findViewById(R.id.adaption_unit_line);
        reportll = view.findViewById(R.id.adaption_report_ll);
        reporttv = view.findViewById(R.id.adaption_report_title);
        reportv = view.findViewById(R.id.adaption_report_line);
        pathll = view.findViewById(R.id.adaption_path_ll);
        pathtv = view.findViewById(R.id.adaption_path_title);
        pathv = view.findViewById(R.id.adaption_path_line);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four rows share this fragment as their listener; onClick maps the row id to a tab
        // index.
        learnll.setOnClickListener(this);
        unitll.setOnClickListener(this);
        reportll.setOnClickListener(this);
        pathll.setOnClickListener(this);
        // A page fragment restored with the host is taken over; otherwise selecting the first
        // tab here creates and adds it, so the content area stays empty until this call.
        adaptionPageFragment = (AdaptionPageFragment) getChildFragmentManager().findFragmentById(R.id.adaption_frameLayout);
        setMenuChecked(0);
    }

    /**
     * 重置
     */
    private void setAllImageTextViewNormal() {
        learntv.setDrawableLeft(getContext(), R.drawable.zsy_08, 5);
        unittv.setDrawableLeft(getContext(), R.drawable.zsy0_03, 5);
        reporttv.setDrawableLeft(getContext(), R.drawable.zsy_05, 5);
        pathtv.setDrawableLeft(getContext(), R.drawable.zsy_11, 5);

        learntv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        unittv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        reporttv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));
        pathtv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));

        // INVISIBLE rather than GONE keeps each underline's space in the layout, so rows do not
        // shift when the selected one is made VISIBLE.
        learnv.setVisibility(View.INVISIBLE);
        unitv.setVisibility(View.INVISIBLE);
        reportv.setVisibility(View.INVISIBLE);
        pathv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A view id matching none of the four rows does nothing.
        switch (v.getId()) {
            case R.id.adaption_learn_ll:
                setMenuChecked(0);
                break;
            case R.id.adaption_unit_ll:
                setMenuChecked(1);
                break;
            case R.id.adaption_report_ll:
                setMenuChecked(2);
                break;
            case R.id.adaption_path_ll:
                setMenuChecked(3);
                break;
        }
    }

    /**
     * Hide is recorded before show in the same transaction, so the shared page ends up shown. An
     * index outside 0 to 3 still hides the page and resets every tab, committing with nothing
     * selected.
     */
    private void setMenuChecked(int index) {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            setAllFragmentHide(ft);
            setAllImageTextViewNormal();

            switch (index) {
                case 0:
                    // showAdaptionPageFragment must run before changePageByKey, because
                    // adaptionPageFragment is null until it is created there. If the page was only
                    // just added, the transaction is uncommitted and its bridge does not exist
                    // yet. In that case changePageByKey only stores the key, and the page applies
                    // it once its first load reaches 100.
                    showAdaptionPageFragment(ft, prefs.getWebZsyUrl() + "/#/SingleLogin");
                    adaptionPageFragment.changePageByKey("/main/index");
                    learntv.setDrawableLeft(getContext(), R.drawable.zsy0_08, 5);
                    learntv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                    learnv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    showAdaptionPageFragment(ft, prefs.getWebZsyUrl() + "/#/SingleLogin");
                    adaptionPageFragment.changePageByKey("/main/section");
                    unittv.setDrawableLeft(getContext(), R.drawable.zsy_03, 5);
                    unittv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                    unitv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showAdaptionPageFragment(ft, prefs.getWebZsyUrl() + "/#/SingleLogin");
                    adaptionPageFragment.changePageByKey("/main/report");
                    reporttv.setDrawableLeft(getContext(), R.drawable.zsy0_05, 5);
                    reporttv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                    reportv.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    showAdaptionPageFragment(ft, prefs.getWebZsyUrl() + "/#/SingleLogin");
                    adaptionPageFragment.changePageByKey("/main/learn-path");
                    pathtv.setDrawableLeft(getContext(), R.drawable.zsy0_11, 5);
                    pathtv.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_blue));
                    pathv.setVisibility(View.VISIBLE);
                    break;
            }
            // Any exception from the steps above is printed and swallowed, in which case this
            // commit is not reached.
            ft.commit();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Creates the page only once, passing the URL in its arguments; later calls just show it and
     * ignore url.
     */
    private void showAdaptionPageFragment(FragmentTransaction ft, String url) {
        if (null == adaptionPageFragment) {
            adaptionPageFragment = new AdaptionPageFragment();
            Bundle bundle = new Bundle();
            bundle.putString(AdaptionPageFragment.KEY_URL, url);
            adaptionPageFragment.setArguments(bundle);

            ft.add(R.id.adaption_frameLayout, adaptionPageFragment);
        } else {
            ft.show(adaptionPageFragment);
        }
    }

    /**
     * Nothing is hidden before the page exists, which is the case on the first selection.
     */
    private void setAllFragmentHide(FragmentTransaction ft) {
        if (null != adaptionPageFragment) {
            ft.hide(adaptionPageFragment);
        }
    }
}
