/*
 * Loads a province, city and area tree from the province.json asset and shows it as a three-level
 * picker. initJsonData reads and parses the file, then fills two lists that run parallel to the
 * province list, indexed by province and by province then city, and reports the outcome through
 * the caller's Handler. showPickerView reads those same lists, so it must follow a successful
 * load. The picker's three selected indexes are mapped back to the province, city and area beans
 * handed to the listener.
 */
package com.mibetia.qds.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mibetia.qds.protocol.bean.ProvinceBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class ProvinceHelper {

    /**
     * options2Items.get(p) holds the cities of province p, and options3Items.get(p).get(c) holds
     * the areas of city c in it; the three lists must stay aligned by index.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<ProvinceBean.CityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<ProvinceBean.CityBean.AreaBean>>> options3Items = new ArrayList<>();

    public static final int MSG_LOAD_DATA = 0x0001;
    public static final int MSG_LOAD_SUCCESS = 0x0002;
    public static final int MSG_LOAD_FAILED = 0x0003;
    public void initJsonData(Context context, Handler handler) {//解析数据

        String jsonData = getJson(context, "province.json");//获取assets目录下的json文件数据

        options1Items = parseData(jsonData, handler);//用Gson 转成实体
        // parseData has already sent MSG_LOAD_FAILED, so returning here avoids a second message.
        if (options1Items == null) return;// 解析失败，已发送失败通知

        for (int i=0; i<options1Items.size();i++){//遍历省份

            ArrayList<ProvinceBean.CityBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<ProvinceBean.CityBean.AreaBean>> provinceAreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c=0; c<options1Items.get(i).getCity().size(); c++){//遍历该省份的所有城市
                ProvinceBean.CityBean city = options1Items.get(i).getCity().get(c);
                //该城市的所有地区列表
                ArrayList<ProvinceBean.CityBean.AreaBean> areaList = new ArrayList<>();
                //添加城市
                cityList.add(city);
                //添加该城市所有地区数据
                if (options1Items.get(i).getCity().get(c).getArea() == null
                        ||options1Items.get(i).getCity().get(c).getArea().size()==0) {
                    // A city with no areas gets one placeholder with empty id and name, so the
                    // third column always has an index 0. Example: a province whose first city has
                    // three areas and whose second has none yields [[a, b, c], [empty]].
                    ProvinceBean.CityBean.AreaBean emptyArea = new ProvinceBean.CityBean.AreaBean();
                    emptyArea.setId("");
                    emptyArea.setName("");
                    areaList.add(emptyArea);
                } else {
                    for (int d = 0; d < options1Items.get(i).getCity().get(c).getArea().size(); d++) {
                        ProvinceBean.CityBean.AreaBean area = options1Items.get(i).getCity().get(c).getArea().get(d);
                        areaList.add(area);
                    }
                }
                provinceAreaList.add(areaList);
                //添加该省所有地区所有地区数据
            }

            /**
             * 添加城市数据
             * 添加地区数据
             */
            options2Items.add(cityList);
            options3Items.add(provinceAreaList);
        }

        handler.sendEmptyMessage(MSG_LOAD_SUCCESS);//发送成功通知。
    }

    /**
     * Lines are joined without separators, which does no harm to JSON. On a read error the text
     * read so far, possibly empty, is returned, and the parse failure that follows is reported by
     * parseData.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public ArrayList<ProvinceBean> parseData(String result, Handler handler) {
        ArrayList<ProvinceBean> detail = new ArrayList<>();
        try {
            // Any failure, such as unparsable text or a non-object element that makes
            // optJSONObject return null, is caught, sent as MSG_LOAD_FAILED and turned into a null
            // result.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ProvinceBean entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
            return null;
        }
        return detail;
    }

    public void showPickerView(Context context, final OnOptionsSelectBeanListener listener) {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The listener is used as a raw type, so the three beans arrive without type
                // arguments.
                listener.onOptionsSelect(
                        options1Items.get(options1), options2Items.get(options1).get(options2), options3Items.get(options1).get(options2).get(options3)
                );
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Callback for the selected province, city and area; showPickerView passes a ProvinceBean, a
     * CityBean and an AreaBean.
     */
    public interface OnOptionsSelectBeanListener<T1, T2, T3> {
        void onOptionsSelect(T1 options1, T2 options2, T3 options3);
    }
}
