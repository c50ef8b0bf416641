/*
 * Shows one level of a header menu as a white horizontal row: a title label, then a grid of
 * selectable items built from the "child" array of a JSON string. setData rebuilds the whole
 * level, preselects one item by the saved grade or by the current grade and term, and sets its own
 * height from the row count so a parent can add it up. The inner adapter keeps the checked state
 * on the shared bean list and reports each check, with this container's id, to the listener. The
 * parent reads the checked bean through getCheckedMenuItemBean and uses the id to decide which
 * deeper levels to discard.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.protocol.bean.GradeBean;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.MenuItemTextViewBean;
import com.mibetia.qds.util.DateUtil;
import com.mibetia.qds.util.DensityUtil;
import com.mibetia.qds.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单子Item容器 <br>
 *
 */
public class HeadMenuItemContainerExpand extends LinearLayout {
    private List<MenuItemTextView> itemTextViews = new ArrayList<>();
    private OnContainerItemClickListener itemClickListener;
    private Context context;
    /**
     * Both sizes are measured once in the constructor from a fixed three-character sample. The
     * width is set aside for the title when columns are counted, and the height is one grid row.
     */
    private int singleItemWidth;//单个Item的宽度
    private int singleItemHeight;//单个Item的高度
    private MenuItemTextView itemTextView;

    private MenuItemAdapter adapter;
    /**
     * The adapter holds this same list, so the checked flags it sets are what
     * getCheckedMenuItemBean later reads.
     */
    private List<MenuItemTextViewBean> textViewBeans = new ArrayList<>();

    /**
     * Position of this level in the parent's chain. It goes out with every click so the parent
     * keeps levels 0 to this id and rebuilds the rest.
     */
    private int containerId = 0;//容器id,第几容器
    private boolean isProvince = false;//是否是省
    private Prefs prefs;
    /**
     * Index preselected by setData. Each call resets it to 0, so when nothing matches, the first
     * item is used.
     */
    private int checkedId = 0;

    public HeadMenuItemContainerExpand(Context context) {
        this(context, null);
    }

    public HeadMenuItemContainerExpand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadMenuItemContainerExpand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        prefs = Prefs.getPrefs();
        setOrientation(HORIZONTAL);//水平方向
        setPadding(dp(8), dp(5), dp(8), dp(5));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // Inflated without a parent and never attached. Only its TextView is kept, so text is
        // measured with the same paint and padding the grid cells use.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_menu_text, null);

        itemTextView = layout.findViewById(R.id.item_menu_tv);

        initMenuItemTextViewSize();
    }


    /**
     * Width is the sample's pixel bounds plus left and right padding. Height is the font's line
     * height (minus ascent, which is negative, plus descent), plus 2dp, plus top and bottom
     * padding. For example, ascent -30 and descent 8, with 2dp as 4px and padding of 10px each
     * way, give 38 + 4 + 20 = 62px per row.
     */
    private void initMenuItemTextViewSize() {
        Rect bounds = new Rect();
        Paint paint = itemTextView.getPaint();
        String tmpString = "上海市";
        paint.getTextBounds(tmpString, 0, tmpString.length(), bounds);
        float tmpWidth = bounds.width();
        float tmpHeight = -(int) paint.ascent() + paint.descent();

        tmpHeight = tmpHeight + DensityUtil.dip2px(getContext(), 2);

        singleItemWidth = (int) (tmpWidth + itemTextView.getPaddingRight() + itemTextView.getPaddingLeft());
        singleItemHeight = (int) (tmpHeight + itemTextView.getPaddingTop() + itemTextView.getPaddingBottom());
    }

    /**
     * 获取列表中item最大长度
     */
    private int getMenuItemTextViewMaxSize() {
        // An empty list falls back to a fixed 30dp, so there is still a nonzero cell width to
        // divide by.
        if (textViewBeans.size() == 0) {
            return DensityUtil.dip2px(getContext(), 30);
        }
        String maxString = textViewBeans.get(0).getText();

        // The longest text is picked by character count, not by drawn width, and the first one
        // wins a tie. Only that string is then measured, plus horizontal padding.
        for (MenuItemTextViewBean bean : textViewBeans) {
            if (bean.getText().length() > maxString.length()) {
                maxString = bean.getText();
            }
        }
        Rect bounds = new Rect();
        itemTextView.getPaint()
                .getTextBounds(maxString, 0, maxString.length(), bounds);
        return (int) (bounds.width() + itemTextView.getPaddingRight() + itemTextView.getPaddingLeft());
    }


    /**
     * Rebuilds the level from childJson, one item per entry of its "child" array; childParam names
     * the kind of choice and type adds preselection rules. Any exception is printed and stops the
     * rebuild where it happened. For instance, a missing "child" array throws before the title is
     * added, leaving the container empty.
     */
    public void setData(String childTitle, String childParam, String childJson, int type) {
        try {

            // Reset first so a repeated call starts from an empty list, index 0 and no child
            // views.
            textViewBeans.clear();
            checkedId = 0;
            this.removeAllViews();

            TextView title = new TextView(getContext());
            title.setPadding(0, dp(2), dp(5), dp(5));
            title.setTextSize(16);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.tv_52));

            JSONObject jo = new JSONObject(childJson);
            JSONArray childArray = jo.getJSONArray("child");
            title.setText(String.format("%s:", childTitle));

            addView(title);
            isProvince = true;
            LinearLayout linearLayout = new LinearLayout(context);
            String gradeName = "";
            // For type 2 the expected value is the saved grade's name followed by the term,
            // compared with each item's value below. A non-numeric saved grade id makes
            // Integer.valueOf throw, which ends setData through the catch before any item is
            // built.
            if (type == 2) {
                int month = DateUtil.getMonth(System.currentTimeMillis());

                //2到7月为下册,其余为上册
                String term = "上册";
                if (month > 1 && month < 8) {
                    term = "下册";
                }
                gradeName = GradeBean.getGradeNameById(Integer.valueOf(prefs.getGradeId())) + term;
            }
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject cjo = childArray.getJSONObject(i);
                MenuItemTextViewBean menuItemTextViewBean =
                        new MenuItemTextViewBean();
                // The label comes from HeadMenuResp by param and value. The raw value and this
                // entry's full JSON are kept so the parent can descend into it.
                String value = cjo.optString("value");
                menuItemTextViewBean.setText(HeadMenuResp.getTitleByTypeAndValue(childParam, value));
                menuItemTextViewBean.setChecked(false);
                menuItemTextViewBean.setValue(value);
                menuItemTextViewBean.setChildParam(childParam);
                menuItemTextViewBean.setJsonChild(cjo.toString());
                // The loop does not stop at a match, so when several entries match, the last one
                // sets checkedId.
                if ("grade".equals(childParam) &&
                        prefs.getGradeId()
                                .equals(menuItemTextViewBean.getValue())) {
                    checkedId = i;
                }

                // The length test rejects a gradeName made of the two-character term alone, which
                // is what an empty grade name leaves.
                if ("gradeName".equals(childParam) && type == 2) {
                    //默认选中当前年级和册别

                    if (gradeName.length() > 2 && gradeName.equals(menuItemTextViewBean.getValue())) {
                        checkedId = i;
                    }
                }
                textViewBeans.add(menuItemTextViewBean);
            }
            // A new RecyclerView and adapter are made on every call; the old ones left with
            // removeAllViews above.
            RecyclerView recyclerView = new RecyclerView(context);
            adapter = new MenuItemAdapter(context, textViewBeans);
            recyclerView.setAdapter(adapter);
            int maxSize = getMenuItemTextViewMaxSize();
            // The title's width is approximated by singleItemWidth and taken off the screen width
            // before dividing. The division is between ints, so it floors before becoming a
            // double: 1080 - 32 - 32 - 150 = 866px over a 200px cell gives 4 columns, not 4.33.
            double columns =
                    (DensityUtil.getDisplayWidth(context) - getPaddingLeft() - getPaddingRight() - singleItemWidth) / maxSize;

            recyclerView.setLayoutManager(new GridLayoutManager(context, (int) columns));
            // Rows round up: 10 items over 4 columns is 2.5, so 3 rows, and the height set below
            // is 3 × singleItemHeight plus top and bottom padding.
            double rows =
                    textViewBeans.size() / columns;

            int rowCount = (int) Math.ceil(rows);
            // HeadMenuLinearLayoutExpand sums this height, so it must be set here before the
            // container is handed over.
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    rowCount * singleItemHeight + getPaddingBottom() + getPaddingTop()));
            // Runs after the list is filled. It notifies only a listener that is already set, and
            // both parent layouts here attach theirs after setData returns, so this preselection
            // reaches neither of them.
            adapter.setCurrentCheckedPosition(checkedId);
            linearLayout.addView(recyclerView);
            addView(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    private int dp(int i) {
        return DensityUtil.dip2px(getContext(), i);
    }


    /**
     * Returns the adapter's checked bean, or null when nothing is checked. The adapter is only set
     * once setData has got as far as creating it.
     */
    public MenuItemTextViewBean getCheckedMenuItemBean() {
        return adapter.getCurrentCheckedBean();
    }

    /**
     * Goes through itemTextViews, which nothing fills, so the adapter's check stays: under a
     * subject the exam menu lists statuses, which a saved version must not pick.
     */
    public void setCheckedId(String value) {
        for (MenuItemTextView itemTextView : itemTextViews) {
            if (value.equals(itemTextView.getValue())) {
                itemTextView.setChecked(true);
            } else {
                itemTextView.setChecked(false);
            }
        }
    }

    /**
     * A later call replaces the earlier listener; the parent layouts call this again on every
     * refresh.
     */
    public void setOnContainerItemClickListener(OnContainerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public interface OnContainerItemClickListener {
        /**
         * Carries the checked item's param, value and JSON, together with the id of the container
         * that reported it.
         */
        void onContainerItemClick(int id, String param, String value, String jsonChild);
    }

    /**
     * Keeps the selection in the beans themselves, so every rebind redraws the right checked
     * state.
     */
    private class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuViewHolder> {

        private Context context;
        private List<MenuItemTextViewBean> itemTextViewBeanList;

        public MenuItemAdapter(Context context, List<MenuItemTextViewBean> itemTextViewBeanList) {
            this.context = context;
            this.itemTextViewBeanList = itemTextViewBeanList;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(context).inflate(R.layout.item_menu_text, null);
            return new MenuViewHolder(layout);
        }

        /**
         * Checks exactly one position and clears the rest; a position outside the list leaves
         * nothing checked and reports nothing. Otherwise the listener reports the checked bean
         * with this container's id.
         */
        public void setCurrentCheckedPosition(int position) {
            // A negative or too-large position matches no index, so all flags are cleared and
            // getCurrentCheckedBean returns null.
            for (int pos = 0; pos < itemTextViewBeanList.size(); pos++) {
                MenuItemTextViewBean itemTextViewBean = itemTextViewBeanList.get(pos);
                if (pos == position) {
                    itemTextViewBean.setChecked(true);
                } else {
                    itemTextViewBean.setChecked(false);
                }
            }
            notifyDataSetChanged();
            if (itemClickListener != null && getCurrentCheckedBean() != null) {
                itemClickListener.onContainerItemClick(containerId, getCurrentCheckedBean().getChildParam(),
                        getCurrentCheckedBean().getValue(),
                        getCurrentCheckedBean().getJsonChild());
            }
        }

        /**
         * Scans the whole list and returns the last checked bean, or null;
         * setCurrentCheckedPosition leaves at most one checked.
         */
        public MenuItemTextViewBean getCurrentCheckedBean() {
            MenuItemTextViewBean textViewBean = null;
            for (MenuItemTextViewBean itemTextViewBean : itemTextViewBeanList) {
                if (itemTextViewBean.isChecked()) {
                    textViewBean = itemTextViewBean;
                }
            }
            return textViewBean;
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            MenuItemTextViewBean bean = itemTextViewBeanList.get(position);
            holder.textView.setMenuItemTextViewBean(bean);
            // A tap re-runs setCurrentCheckedPosition for the position given at bind time. That
            // redraws the grid and reports to the parent, which rebuilds every deeper level.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentCheckedPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemTextViewBeanList.size();
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            private MenuItemTextView textView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.item_menu_tv);
            }
        }

    }

}
