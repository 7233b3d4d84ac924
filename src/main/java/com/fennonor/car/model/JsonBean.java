/*
 * Maps one province of the picker data; getPickerViewText gives the picker the province name as
 * its row label, and each CityBean holds a city with its area names.
 */
package com.fennonor.car.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province of assets/province.json: {"name": "...", "city": [{"name": "...", "area": ["..."]}]}.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    /**
     * Named city after the JSON key, though its accessors call it CityList.
     */
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        /**
         * The area names of one city, each a plain string.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
