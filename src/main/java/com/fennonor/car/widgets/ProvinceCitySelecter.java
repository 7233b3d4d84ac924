/*
 * Loads a province, city and area hierarchy from the "province.json" asset on a background thread,
 * flattens it into parallel nested lists, and then shows a two-level province and city picker
 * whose choice goes to ProvinceCitySelectListener. The load must finish, with onPostExecute
 * setting isLoaded, before showPickerView displays anything; until then showPickerView only starts
 * another load. The lists are kept in step: the province at index i owns city row i and area row
 * i.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.fennonor.car.model.JsonBean;
import com.fennonor.car.utils.GetJsonDataUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProvinceCitySelecter {
    //-----------------------省市选择器------------------------------
    // 省市选择器选项对象
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Row i holds the city names of province i, in the same order as that province's city list.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Indexed as [province][city][area]; every city gets at least one entry, which is an empty
     * string when it has no areas.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    // 省市数据json加载标识
    private boolean isLoaded = false;
    // 省市选择监听器
    private ProvinceCitySelectListener mProvinceCitySelectListener;

    //直接调用json数据
    public void initJsonData(final Context context) {

        // Results go into the task's own lists and are swapped into the fields only in
        // onPostExecute, which runs on the UI thread, so the picker never reads half-built lists.
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<JsonBean> loaded1 = new ArrayList<>();
            private ArrayList<ArrayList<String>> loaded2 = new ArrayList<>();
            private ArrayList<ArrayList<ArrayList<String>>> loaded3 = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                //  获取assets资源目录下的json文件
                GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
                String provinceJson = getJsonDataUtil.getJson(context, "province.json");

                // 解析获取到的json数据集到省市Bean对象内
                ArrayList<JsonBean> provinceBeans = parseData(provinceJson);
                // The picker's first column reads this list; loaded2 and loaded3 are filled below
                // in the same province order.
                loaded1 = provinceBeans;

                for (int i = 0; i < provinceBeans.size(); i++) {// 添加省数据
                    ArrayList<String> cityList = new ArrayList<>();// 该省的城市列表
                    ArrayList<ArrayList<String>> area_temp = new ArrayList<>();// 该省的所有地区列表
                    for (int c = 0; c < provinceBeans.get(i).getCityList().size(); c++) {// 遍历该省下的所有市
                        String cityName = provinceBeans.get(i).getCityList().get(c).getName();// 保存城市名称字符串（如：上海市）
                        cityList.add(cityName);// 添加
                        ArrayList<String> cityAreaList = new ArrayList<>();// 该城市的所有地区列表

                        // 如果无地区数据，建议添加空字符串，防止数组越界（如存在只有省份、城市、无地区三级结构的省份）
                        if (provinceBeans.get(i).getCityList().get(c).getArea() == null
                                || provinceBeans.get(i).getCityList().get(c).getArea().size() == 0) {
                            // For a city whose area list is null or has size 0, cityAreaList
                            // becomes [""], so reading area 0 of any city stays in range.
                            cityAreaList.add("");
                        } else {
                            for (int d = 0; d < provinceBeans.get(i).getCityList().get(c).getArea().size(); d++) {// 遍历该城市下的所有地区
                                cityAreaList.add(provinceBeans.get(i).getCityList().get(c).getArea().get(d));
                            }
                        }
                        area_temp.add(cityAreaList);// 添加该市的所有地区数据
                    }

                    // 添加城市数据
                    loaded2.add(cityList);
                    // 添加地区数据
                    loaded3.add(area_temp);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                options1Items = loaded1;
                options2Items = loaded2;
                options3Items = loaded3;
                // Set only after all three fields are replaced, because showPickerView relies on
                // this flag to know the lists are ready.
                isLoaded = true;
            }
        }.execute();

    }

    public void showPickerView(Context context){// 弹出选择器

        // A call made before loading completes starts initJsonData and shows nothing, so the
        // picker appears only on a later call.
        if (isLoaded) {
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String city = options1Items.get(options1).getPickerViewText()
                            + options2Items.get(options1).get(options2);
                    // options1 indexes the province list and options2 indexes that province's row
                    // in options2Items, which matches how the two columns were filled; options3 is
                    // not read.
                    if (mProvinceCitySelectListener != null) {
                        mProvinceCitySelectListener.selectProvinceCity(options1Items.get(options1).getPickerViewText(),
                                options2Items.get(options1).get(options2));
                    }
                }
            }).setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .build();

            // Only two levels are set, so the wheel shows province and city columns.
            pvOptions.setPicker(options1Items, options2Items);//二级选择器
            pvOptions.show();
        } else {
            initJsonData(context);
        }

    }

    /**
     * Parses a JSON array text into JsonBean objects one element at a time with Gson; on any
     * exception, such as malformed or null text, the stack trace is printed and the beans parsed
     * so far are returned, so the result can be empty but is never null.
     */
    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    public void setmProvinceCitySelectListener(ProvinceCitySelectListener mProvinceCitySelectListener) {
        this.mProvinceCitySelectListener = mProvinceCitySelectListener;
    }

    public interface ProvinceCitySelectListener {
        void selectProvinceCity(String province, String city);
    }

}
