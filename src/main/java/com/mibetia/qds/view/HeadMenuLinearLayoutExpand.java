/*
 * Turns one HeadMenuResp.HeadDataBean into a vertical stack of HeadMenuItemContainerExpand levels.
 * The bean's serialized JSON feeds the top container, and each level's checked item feeds the
 * next, until an item has no nested choices. The containers list keeps the chain in depth order,
 * with container ids matching list indexes. A click at level id keeps levels 0 to id, rebuilds
 * everything under it, re-adds the views with the divider, and passes the list to the outer
 * listener; for types 2 and 9, picking a subject also looks up a saved version for the level
 * below.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.MenuItemTextViewBean;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.Prefs;
import com.mibetia.qds.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大的菜单容器，将从标题开始的容器放到该容器中管理
 *
 */
public class HeadMenuLinearLayoutExpand extends LinearLayout {
    /**
     * Chain of levels in display order; a container's id is always its index here, which the click
     * handler uses to decide where to cut.
     */
    private List<HeadMenuItemContainerExpand> containers = new ArrayList<>();
    private OnMenuItemClickListener listener;
    /**
     * Set by initViewByData. It picks whether version lookups run and is passed to every
     * container's setData.
     */
    private int type;

    public HeadMenuLinearLayoutExpand(Context context) {
        this(context, null);
    }

    public HeadMenuLinearLayoutExpand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Divider under the last level. The initializer runs after the superclass constructor, so
     * getContext() is already usable.
     */
    private View line = new View(getContext());

    public HeadMenuLinearLayoutExpand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_d9));
        line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f)));

    }

    /**
     * 根据data创建菜单容器
     */
    public void initViewByData(HeadMenuResp.HeadDataBean data) {
        if (data == null)
            return;
        try {
            type = data.getType();
            Log.d("Menu", "initViewByData");

            containers.clear();
            // Shown alone until refreshLinearLayout rebuilds the children. An earlier build left
            // it attached here, so it is taken off first.
            removeView(line);
            addView(line);
            String json = new Gson().toJson(data);
            // These tests search the serialized text for the words anywhere, including nested
            // levels, not just as top-level keys.
            if (json.contains("child") && json.contains("childTitle") && json.contains("childParam")) {
                JSONObject jo = new JSONObject(json);
                HeadMenuItemContainerExpand containerExpand = new HeadMenuItemContainerExpand(getContext());
                containerExpand.setData(jo.optString("childTitle"), jo.optString("childParam"), json, type);
                containerExpand.setContainerId(0);
                containers.add(containerExpand);
                MenuItemTextViewBean bean = containerExpand.getCheckedMenuItemBean();
                // With nothing checked at the top, no lower levels are built and only the divider
                // remains.
                if (bean != null) {
                    String jsonChild = bean.getJsonChild();
                    String version = null;
                    if ("subject".equals(bean.getChildParam())) {//需判断用户版本是否还存在,不然默认选择第一个
                        // Type 2 or 9 looks up the saved version, here and in the click
                        // handler below.
                        if (type == 2 || type == 9) {
                            version = getCheckedVersionBySubject(bean.getValue(), jsonChild);
                        }
                    }

                    // The top level's checked item seeds level 1, carrying the looked-up version,
                    // if any, as its preselection.
                    checkChildHasChild(0, jsonChild, version);

                    refreshLinearLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 先检测子类有没有子类,如果有的话就产生新的子容器,递归调用
     *
     * @param id    当前的子容器的id
     */
    private void checkChildHasChild(int id, String child, String currentChildCheckedId) {
        // Each recursion appends one level with id + 1 and follows its checked item down. Deeper
        // calls pass null, so a saved version applies only just below a subject. The chain ends
        // once the JSON lacks the three words or a level has nothing checked.
        if (child.contains("child") && child.contains("childTitle") && child.contains("childParam")) {
            HeadMenuItemContainerExpand containerExpand = createContainerByChild(child, currentChildCheckedId);
            containerExpand.setContainerId(id + 1);
            containers.add(containerExpand);
            MenuItemTextViewBean checkedMenuItemBean = containerExpand.getCheckedMenuItemBean();
            if (checkedMenuItemBean != null) {
                checkChildHasChild(id + 1, checkedMenuItemBean.getJsonChild(), null);
            }
        }
    }

    /**
     * 设置容器的监听器，获取每个容器的点击事件
     */
    private void setContainerItemClickListener() {
        for (HeadMenuItemContainerExpand container : containers) {
            container.setOnContainerItemClickListener(new HeadMenuItemContainerExpand.OnContainerItemClickListener() {
                @Override
                public void onContainerItemClick(int id, String param, String value, String jsonChild) {
                    List<HeadMenuItemContainerExpand> tmp = new ArrayList<>();
                    for (int i = 0; i < containers.size(); i++) {
                        // This relies on ids matching list positions. For example, clicking level
                        // 2 of five keeps levels 0 to 2 and drops 3 and 4, which are rebuilt from
                        // the new choice.
                        if (i <= id) {
                            tmp.add(containers.get(i));
                        }
                    }
                    String version = null;
                    if ("subject".equals(param)) {//需判断用户版本是否还存在,不然默认选择第一个
                        if (type == 2 || type == 9) {
                            version = getCheckedVersionBySubject(value, jsonChild);
                        }
                    }
                    containers.clear();
                    containers.addAll(tmp);
                    // The clicked item's JSON seeds a fresh level id + 1 and everything under it.
                    checkChildHasChild(id, jsonChild, version);


                    refreshLinearLayout();
                    if (listener != null) {
                        // The listener receives the rebuilt list, the same object
                        // getCurMenuItemContainer returns.
                        listener.onClick(containers);
                    }
                }
            });
        }
    }

    /**
     * 根据child创建新的子容器
     */
    private HeadMenuItemContainerExpand createContainerByChild(String child, String currentChildCheckedId) {
        HeadMenuItemContainerExpand containerExpand = new HeadMenuItemContainerExpand(getContext());
        try {
            JSONObject jo = new JSONObject(child);
            containerExpand.setData(jo.optString("childTitle"), jo.optString("childParam"), child, type);
            // A null or empty version skips setCheckedId, so the item chosen in setData stays
            // checked.
            if (!StringUtils.isNullOrEmpty(currentChildCheckedId))
                containerExpand.setCheckedId(currentChildCheckedId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containerExpand;
    }

    /**
     * 刷新该容器,将该容器中的子容器都放进去
     */
    private void refreshLinearLayout() {
        this.removeAllViews();
        int height = 0;
        for (HeadMenuItemContainerExpand containerExpand : containers) {
            // Each HeadMenuItemContainerExpand sets a pixel height in setData (rows × row height
            // plus padding). The sum plus 1dp, covering the 0.5dp divider, becomes this layout's
            // height.
            height += containerExpand.getLayoutParams().height;
            addView(containerExpand);
        }
        setOrientation(LinearLayout.VERTICAL);
        addView(line);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(getContext(), 1)));
        requestLayout();
        // Listeners are set again on every refresh, so newly created levels report clicks. That is
        // also why a level's preselection in setData reaches no listener here.
        setContainerItemClickListener();
    }


    public List<HeadMenuItemContainerExpand> getCurMenuItemContainer() {
        return containers;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        void onClick(List<HeadMenuItemContainerExpand> containers);
    }

    /**
     * 根据科目获取已保存的版本,版本不存在时返回空字符串
     */
    private String getCheckedVersionBySubject(String subjectId, String child) {

        if (StringUtils.isNullOrEmpty(child)) {
            return "";
        }
        Prefs prefs = Prefs.getPrefs();

        try {
            JSONObject jo = new JSONObject(child);
            if (!jo.has("child"))
                return "";
            JSONArray versionArray = new JSONArray(jo.optString("child"));
            String checkVersion = "";
            // Stored versions are a JSON object mapping subject id to a version index as text. An
            // empty store or a missing subject leaves nothing to parse, so Integer.valueOf throws
            // and the method falls through to the empty string.
            String lsVersion = prefs.getSubjectVersion();
            if (!StringUtils.isNullOrEmpty(lsVersion)) {
                Map<String, String> map = new HashMap<>();
                map = new Gson().fromJson(lsVersion, map.getClass());
                checkVersion = map.get(subjectId);
            }
            // The index must be below the number of versions in the subject's "child" array. With
            // three versions, "2" is kept and "3" returns an empty string.
            if (Integer.valueOf(checkVersion) >= versionArray.length()) {
                return "";
            }
            return checkVersion;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
