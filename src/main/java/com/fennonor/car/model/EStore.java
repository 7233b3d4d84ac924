package com.fennonor.car.model;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A dealer store as an entry of the store picker: its id and the text "name(address)".
 */
public class EStore implements IPickerViewData {

    private String id;
    private String store;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    @Override
    public String getPickerViewText() {
        return store;
    }
}
