/*
 * Builds a dialog in which the user picks one textbook version per subject. Each subject is a page
 * in a ViewPager fed by SubjectVersionAdapter, with a scrolling tab indicator above it. Choosing a
 * version stores it in a subject-to-version map shared by the callbacks and moves to the next
 * page. Pressing OK rescans every subject's versions into the same map and hands it to the
 * listener, along with the pager and the dialog. Cancel and OK only call the listener, which
 * decides whether to dismiss.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qds.R;
import com.mibetia.qds.adapter.SubjectVersionAdapter;
import com.mibetia.qds.protocol.bean.SubjectVersionResp;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSubjectVersionDialog extends AlertDialog {

    private OnDialogClickListener listener;

    public ChooseSubjectVersionDialog(Context context, final List<SubjectVersionResp.SubjectBean> subjectBeanList) {
        this(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.view_subject_version_choose, null);

        TextView tvTitle = contentView.findViewById(R.id.sv_title);
        Button btnCancel = contentView.findViewById(R.id.sv_cancel);
        Button btnOk = contentView.findViewById(R.id.sv_ok);
        // Html.fromHtml with a mode flag exists only from API 24 (N); older releases use the
        // one-argument form. The markup puts a red asterisk in the title.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvTitle.setText(Html.fromHtml("<p>请选择你所学的版本教材（带"+"<span style=\"color:red;\">*</span>"
                    +"为必选项）</p>",Html.FROM_HTML_MODE_COMPACT));
        }else{
            tvTitle.setText(Html.fromHtml("<p>请选择你所学的版本教材（带"+"<span style=\"color:red;\">*</span>"
                    +"为必选项）</p>"));
        }


        final ViewPager viewPager = contentView.findViewById(R.id.sv_viewPager);
        ScrollIndicatorView indicatorView = contentView.findViewById(R.id.sv_indicator);
        // Keeps two pages on each side of the current one alive, so nearby subject pages are not
        // rebuilt when swiping.
        viewPager.setOffscreenPageLimit(2);
        // Selected tab text is light blue at size 15.4 and the others are gray at 14; the bar
        // under the selected tab is 4 thick.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF34BBFC, Color.GRAY)
                .setSize(15.400001f, 14));
        indicatorView.setScrollBar(new ColorBar(getContext(), 0xFF4CC1F9, 4));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        final SubjectVersionAdapter versionAdapter = new SubjectVersionAdapter(getContext(), subjectBeanList);
        final Map<String,String> subjectVersionMap = new HashMap<>();

        versionAdapter.setOnItemSelectedListener(new SubjectVersionAdapter.OnItemSelectedListener() {
            @Override
            public void onSelectChanged(int position, String value, List<SubjectVersionResp.SubjectBean.VersionBean> versionBeans) {
                // Advances one page unless already on the last. With 3 subjects, a pick on page 0
                // moves to page 1; on page 2 the next index is 3, which is not below 3, so the
                // pager stays.
                int currentItem = viewPager.getCurrentItem() + 1;
                if (currentItem < viewPager.getAdapter().getCount()){
                    viewPager.setCurrentItem(currentItem);
                }
                // value is the subject key; if several versions are flagged as selected, the last
                // one in list order ends up in the map.
                for (SubjectVersionResp.SubjectBean.VersionBean versionBean : versionBeans) {
                    if (versionBean.isSelected()){
                        subjectVersionMap.put(value,versionBean.getValue());
                    }
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, both buttons do nothing and the dialog stays open.
                if (listener != null) listener.onCancel(ChooseSubjectVersionDialog.this);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rescan also covers pages whose selection never went through the callback,
                // storing every version marked selected in the beans. getChild must not return
                // null for any subject.
                for (SubjectVersionResp.SubjectBean subject: subjectBeanList) {
                    List<SubjectVersionResp.SubjectBean.VersionBean> childs = subject.getChild();
                    for (SubjectVersionResp.SubjectBean.VersionBean versionBean : childs) {
                        if (versionBean.isSelected()){
                            subjectVersionMap.put(subject.getValue(),versionBean.getValue());
                        }
                    }
                }

                if (listener != null) listener.onOk(viewPager, ChooseSubjectVersionDialog.this, subjectVersionMap);
            }
        });

        // The adapter is attached only after its selection listener is set, so the callback is in
        // place before any page is built.
        indicatorViewPager.setAdapter(versionAdapter);

        // The content view is handed to AlertDialog here, in the constructor, so it is in place
        // before the dialog is first shown.
        setView(contentView);
    }

    protected ChooseSubjectVersionDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme id of 0 lets AlertDialog pick the default alert-dialog theme from the context.
     */
    protected ChooseSubjectVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogClickListener {
        void onCancel(AlertDialog dialog);
        void onOk(ViewPager viewPager, AlertDialog dialog, Map<String,String> subjectVersionMap);
    }
}
