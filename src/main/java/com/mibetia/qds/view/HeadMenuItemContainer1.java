/*
 * Builds a white horizontal strip with a title and a row of selectable options taken from the
 * "child" array of a JSON object. setData rebuilds everything. On tablets, titles 省份, 年级 and 年度
 * get a grid RecyclerView sized to fit; every other case gets one MenuItemTextView per option in
 * the row. In both modes the first selection comes from saved preferences (grade id, a term
 * derived from the current month, or a level), and clicks are reported with containerId through
 * OnContainerItemClickListener. isProvince records which mode the last setData built, and
 * getCheckedMenuItemBean and setCheckedId depend on it.
 */
package com.mibetia.qds.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qds.R;
import com.mibetia.qds.base.App;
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
 * 菜单条目容器
 */
public class HeadMenuItemContainer1 extends LinearLayout{

    /**
     * Row-mode views in JSON order, so an index here matches checkedId.
     */
    private List<MenuItemTextView> itemTextViews=new ArrayList<>();
    /**
     * Grid-mode beans; the same list instance is handed to the adapter, and it is cleared at each
     * setData.
     */
    private List<MenuItemTextViewBean> textViewBeans=new ArrayList<>();
    private OnContainerItemClickListener itemClickListener;
    /**
     * Sent back in every click callback so a listener shared by several containers can tell them
     * apart.
     */
    private int containerId=0;
    private boolean isProvince=false;
    /**
     * Size of a three-character item including padding: the width is also the room reserved for
     * the title in the column count, and the height is the height of one row.
     */
    private int singleItemWidth,singleItemHeight;
    private Context context;
    /**
     * Reset to 0 by each setData; the item matching the saved grade, level or term replaces
     * it.
     */
    private int checkedId=0;
    private Prefs prefs;
    private MenuItemAdapter adapter;
    /**
     * A template that is never added to the layout; only its paint and paddings are used for
     * measuring.
     */
    private MenuItemTextView itemTextView;

    public HeadMenuItemContainer1(Context context) {
      this(context,null);
    }

    public HeadMenuItemContainer1(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HeadMenuItemContainer1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context=context;
        prefs=Prefs.getPrefs();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(20),dp(5),dp(20),dp(5));
        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        View view= LayoutInflater.from(context).inflate(R.layout.item_menu_text,null);
        itemTextView=view.findViewById(R.id.item_menu_tv);
        initMenuItemTextViewSize();
    }

    private void initMenuItemTextViewSize(){
        Rect bounds=new Rect();
        //菜单条目默认3个文字大小，测量以此为基准
        String city="上海市";
        Paint paint=itemTextView.getPaint();
        paint.getTextBounds(city,0,city.length(),bounds);
        float width=bounds.width();
        // The cast applies to ascent alone; ascent is negative, so negating it gives the text
        // height above the baseline, plus descent and 2dp of slack.
        float height=-(int)paint.ascent()+paint.descent()+DensityUtil.dip2px(getContext(),2);
        singleItemWidth=(int) (width+itemTextView.getPaddingRight()+itemTextView.getPaddingLeft());
        singleItemHeight=(int) (height+itemTextView.getPaddingTop()+itemTextView.getPaddingBottom());
    }

    //获取菜单最多的text进行测量
    private int getMenuItemTextViewMaxSize(){
        if (textViewBeans.size()==0){
            return DensityUtil.dip2px(getContext(),30);
        }
        String result=textViewBeans.get(0).getText();
        for (MenuItemTextViewBean bean:textViewBeans){
            if (bean.getText().length()>result.length()){
                result=bean.getText();
            }
        }
        Rect bounds=new Rect();
        Paint paint=itemTextView.getPaint();
        paint.getTextBounds(result,0,result.length(),bounds);
        float width=bounds.width();
        return (int) (width+itemTextView.getPaddingRight()+itemTextView.getPaddingLeft());
    }
    public void setData(String title, String childParam, String childJson,int gradeType) {
        // Every failure below is only printed. A bad childJson throws after removeAllViews,
        // leaving an empty container with cleared beans.
        try {
            textViewBeans.clear();
            checkedId=0;
            removeAllViews();
            TextView titleTextView=new TextView(getContext());
            titleTextView.setPadding(0,0,dp(10), 0);
            titleTextView.setTextSize(16);
            titleTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.tv_52));
            JSONObject json = new JSONObject(childJson);
            JSONArray jsonArray = json.getJSONArray("child");
            titleTextView.setText(String.format("%s:",title));
            addView(titleTextView);
            // Only tablets use the grid for these three titles; phones and other titles always
            // fall through to the single row.
            if (("省份".equals(title) || "年级".equals(title)||"年度".equals(title))&& App.getCtx().isTabletDevice(context)){//如果是平板，单独处理省份和年级，使用RecycleView解决省份数量多的问题
                isProvince=true;
                LinearLayout layout=new LinearLayout(context);
                String checkedGradeName="";
                //默认选择当前学期
                if (gradeType==2){
                    int month= DateUtil.getMonth(System.currentTimeMillis());
                    // A month value from 2 through 7 selects 下册 and any other value selects 上册;
                    // the saved grade's name is then put in front, and the result is matched
                    // against option values.
                    if (month>1&&month<8){//下学期
                        checkedGradeName="下册";
                    }else {
                        checkedGradeName="上册";
                    }
                    // A non-numeric saved grade id throws here, so the outer catch leaves only the
                    // title on screen.
                    checkedGradeName= GradeBean.getGradeNameById(Integer.valueOf(prefs.getGradeId()))+checkedGradeName;
                }

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    MenuItemTextViewBean bean=new  MenuItemTextViewBean();
                    String value = jsonObject.optString("value");
                    bean.setText(HeadMenuResp.getTitleByTypeAndValue(childParam, value));
                    bean.setChecked(false);
                    bean.setValue(value);
                    bean.setChildParam(childParam);
                    bean.setJsonChild(jsonObject.toString());
                    if ("grade".equals(childParam)) {
                        // A later match overwrites an earlier one; if nothing matches, checkedId
                        // stays 0 and the first option is selected.
                        if (prefs.getGradeId().equals(value)) {
                            checkedId = i;
                        }
                    }
                    //获取选择学期的索引
                    if ("gradeName".equals(childParam)&&gradeType==2&&checkedGradeName.length()>2){
                        if (checkedGradeName.equals(value)){
                            checkedId=i;
                        }
                    }

                    textViewBeans.add(bean);
                }

                RecyclerView recyclerView=new RecyclerView(context);
                adapter=new MenuItemAdapter(context,textViewBeans);
                recyclerView.setAdapter(adapter);

                /*
                根据当前数据量的最大数据和屏幕宽度动态设置列表列数
                 */
                int maxItemWidth=getMenuItemTextViewMaxSize();
                // Width left after the container padding and one single-item width (room for the
                // title), divided by the widest item: 1200 px less 40 and 40 padding and 150 gives
                // 970, and 970 / 200 makes 4 columns.
                double columns=(DensityUtil.getDisplayWidth(context)-getPaddingLeft()-getPaddingRight()-singleItemWidth)/maxItemWidth;
                // If the widest item is wider than the remaining width, the count is 0,
                // GridLayoutManager rejects a span count below 1, and the outer catch leaves only
                // the title.
                recyclerView.setLayoutManager(new GridLayoutManager(context,(int)columns));
                double size=textViewBeans.size();
                // Rows times single row height plus vertical padding: 10 items in 4 columns round
                // up to 3 rows.
                int currentParentHeight = (int) Math.ceil(size / columns) * singleItemHeight + getPaddingBottom() + getPaddingTop();
                setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentParentHeight));
                // This reports the preselected option at once, so only a listener registered
                // before setData hears the first selection in grid mode.
                adapter.setCurrentCheckedPosition(checkedId);
                layout.addView(recyclerView);
                addView(layout);

            }else {//除了省份菜单，其它菜单
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                // The strip is fixed at one item row plus vertical padding, and every option is
                // added to this one row.
                int desireHeight=singleItemHeight+getPaddingBottom()+getPaddingTop();
                setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desireHeight));
                setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

                isProvince=false;
                itemTextViews.clear();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MenuItemTextView menuItemView = new MenuItemTextView(getContext());
                    String value = jsonObject.optString("value");
                    MenuItemTextViewBean bean=new  MenuItemTextViewBean();
                    bean.setText(HeadMenuResp.getTitleByTypeAndValue(childParam, value));
                    bean.setChecked(false);
                    bean.setValue(value);
                    bean.setChildParam(childParam);
                    bean.setJsonChild(jsonObject.toString());
                    menuItemView.setValue(value);
                    menuItemView.setMenuItemTextViewBean(bean);
                    addView(menuItemView);
                    itemTextViews.add(menuItemView);
                    if ("grade".equals(childParam)){//初始化选中值
                        if (Prefs.getPrefs().getGradeId().equals(value)){
                            checkedId=i;
                        }
                    }
                    if ("level".equals(childParam)&&gradeType==3){//初始化选中值
                        String checkedLevel="2";
                        // For gradeType 3, a saved grade id of 6 or less preselects level "1" and
                        // anything higher preselects "2": grade 8 gives "2".
                        if (Integer.valueOf(prefs.getGradeId())<=6){
                            checkedLevel="1";
                        }
                        if (checkedLevel.equals(value)){
                            checkedId=i;
                        }
                    }
                }
                // With an empty child array this index throws, and the outer catch leaves the
                // title and no options. Unlike grid mode, the first selection is not reported to
                // the listener.
                itemTextViews.get(checkedId).setChecked(true);
                for (int i=0;i<itemTextViews.size();i++){
                    final int finalI = i;
                    // Each click unchecks every view, checks the clicked one and reports that
                    // view's value and JSON; finalI fixes which view a given listener refers to.
                    itemTextViews.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (MenuItemTextView textView:itemTextViews){
                                textView.setChecked(false);
                            }
                            itemTextViews.get(finalI).setChecked(true);
                            if (itemClickListener!=null){
                                itemClickListener.onContainerItemClick(containerId,childParam,itemTextViews.get(finalI).getMenuItemTextViewBean().getValue(),itemTextViews.get(finalI).getMenuItemTextViewBean().getJsonChild());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dp(int num){
        return DensityUtil.dip2px(getContext(),num);
    }

    /**
     * 获取选中条目的默认菜单条目bean类
     */
    public MenuItemTextViewBean getCheckedMenuItemBean(){
        if (isProvince){
            if (adapter!=null){
                return adapter.getCurrentCheckedBean();
            }
        }else {
            for (MenuItemTextView textView : itemTextViews) {
                if (textView.getMenuItemTextViewBean().isChecked()){
                    return textView.getMenuItemTextViewBean();
                }
            }
        }
        return null;
    }

    /**
     * 设置指定值的item选中
     */
    public void setCheckedId(String value) {
        for (MenuItemTextView textView : itemTextViews) {
            if (value.equals(textView.getValue())) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }
        }
    }

    public int getContainerId(){
        return containerId;
    }
    public void setContainerId(int containerId){
        this.containerId=containerId;
    }
    public void setOnContainerItemClickListener(OnContainerItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public interface OnContainerItemClickListener{
         /**
          * childParam names the option type, childValue is the option's value, and jsonChild is
          * the option's full JSON object as a string.
          */
         void onContainerItemClick(int containerId,String childParam,String childValue,String jsonChild);
    }

    //菜单适配器
    private class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuViewHolder> {

        private List<MenuItemTextViewBean> itemTextViewBeanList;
        private Context context;

        /**
         * Holds the container's own bean list, so checked state set here is what
         * getCheckedMenuItemBean reads in grid mode.
         */
        public MenuItemAdapter(Context context,List<MenuItemTextViewBean> itemTextViewBeanList) {
            this.context=context;
            this.itemTextViewBeanList = itemTextViewBeanList;
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_text,null));
        }

         /**
          * Checks exactly one bean and reports it. A position outside the list leaves nothing
          * checked and reports nothing.
          */
         public void setCurrentCheckedPosition(int position){
             for (int i=0;i<itemTextViewBeanList.size();i++){
                 MenuItemTextViewBean bean=itemTextViewBeanList.get(i);
                 if (i==position){
                     bean.setChecked(true);
                 }else {
                     bean.setChecked(false);
                 }
             }
             // The full rebind redraws every row, so the old and new checked rows both update.
             notifyDataSetChanged();
             if (itemClickListener!=null&&getCurrentCheckedBean()!=null){
                 itemClickListener.onContainerItemClick(containerId,getCurrentCheckedBean().getChildParam(),getCurrentCheckedBean().getValue(),getCurrentCheckedBean().getJsonChild());
             }
         }
        /**
         * Scans the whole list, so if several beans were checked the last one wins; null when none
         * is checked.
         */
        public MenuItemTextViewBean getCurrentCheckedBean(){
            MenuItemTextViewBean result=null;
            for (MenuItemTextViewBean bean:itemTextViewBeanList){
                if (bean.isChecked()){
                    result=bean;
                }
            }
            return result;
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, final int position) {

            MenuItemTextViewBean bean=itemTextViewBeanList.get(position);
            holder.textView.setMenuItemTextViewBean(bean);

            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; it stays valid because the list
                    // changes only in setData, which builds a new adapter.
                    setCurrentCheckedPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemTextViewBeanList.size();
        }

        class MenuViewHolder extends RecyclerView.ViewHolder{
            private MenuItemTextView textView;
            public MenuViewHolder(View itemView) {
                super(itemView);
                textView=itemView.findViewById(R.id.item_menu_tv);

            }
        }
    }
}
