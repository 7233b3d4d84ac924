/*
 * Small working replacement for CityPicker (com.zaaach.citypicker), which Maven Central does not
 * serve: a plain list screen built in code. The located city passed as extra "CITY" (if any)
 * stands first, then a few large cities; a tap returns the name as "picked_city" with RESULT_OK.
 */
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityPickerActivity extends Activity {
    private static final String KEY_CITY = "CITY";
    private static final String KEY_PICKED_CITY = "picked_city";
    private static final List<String> CITIES = Arrays.asList("北京", "上海", "广州", "深圳", "杭州",
            "南京", "苏州", "天津", "重庆", "成都", "武汉", "西安", "长沙", "郑州", "青岛", "厦门");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        final List<String> cities = new ArrayList<>();
        String located = getIntent().getStringExtra(KEY_CITY);
        if (!TextUtils.isEmpty(located)) {
            cities.add(located);
        }
        for (String city : CITIES) {
            if (!city.equals(located)) {
                cities.add(city);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra(KEY_PICKED_CITY, cities.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(listView);
    }
}
