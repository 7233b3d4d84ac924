/*
 * Loads the store list for a province and city in the background and lets the user pick one from a
 * wheel picker. initEStoreData fills the option list on the main thread, replacing it only when
 * the response holds at least one store; showPickerView shows the list, or reloads it when it is
 * empty. Results go out through the listener: either the picked store's picker text, or a no-store
 * prompt when a user-started load fails or comes back empty. destory cancels the latest request.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.resp.GetEbikeStoresResp;
import com.fennonor.car.model.EStore;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EbikeStoreSelecter {

    /**
     * Options for the picker, kept from the last non-empty response.
     */
    private ArrayList<EStore> options1Items =  new ArrayList<>();

    private Subscription subscription;

    private EStore selectEStore;

    private String mProvince;

    private String mCity;

    private EbikeStoreSelectListener mEbikeStoreSelectListener;


    /**
     * isAutoLoad true keeps failures quiet; showPickerView passes false so that a user-started
     * reload can prompt.
     */
    public void initEStoreData(Context context, String province, String city, final boolean isAutoLoad){
        mProvince = province;
        mCity = city;
        subscription = RKServices.getUserService().getEbikeStoresByProvice(context, province, city, "1" , "999")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetEbikeStoresResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(!isAutoLoad && mEbikeStoreSelectListener != null){
                            mEbikeStoreSelectListener.promptNoStore();
                        }
                    }

                    @Override
                    public void onNext(GetEbikeStoresResp getEbikeStoresResp) {
                        if(getEbikeStoresResp != null && getEbikeStoresResp.getList() != null && getEbikeStoresResp.getList().size() > 0){
                            // The list is cleared only once a non-empty list arrives, so an empty
                            // or failed reply keeps the earlier options.
                            options1Items.clear();
                            for(EbikeStore store : getEbikeStoresResp.getList()){
                                EStore eStore = new EStore();
                                eStore.setId(String.valueOf(store.getId()));
                                // Each label is the store name with its address in brackets.
                                eStore.setStore(store.getName() + "(" + store.getAddress() + ")");
                                options1Items.add(eStore);
                            }
                        }else{
                            if(!isAutoLoad){
                                if(mEbikeStoreSelectListener != null){
                                    mEbikeStoreSelectListener.promptNoStore();
                                }
                            }
                        }
                    }
                });
    }


    public void showPickerView(Context context){
        if(options1Items.size() > 0){
            OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if(mEbikeStoreSelectListener != null){
                        // selectEStore is stored only when a listener is set.
                        selectEStore = options1Items.get(options1);
                        mEbikeStoreSelectListener.selectEbikesStore(selectEStore.getPickerViewText());
                    }
                }
            }).setTitleText("网点选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(20)
                    .build();
            pvOptions.setPicker(options1Items);
            pvOptions.show();
        }else{
            // Reloads with the saved province and city. The picker does not open when the load
            // finishes, so a later call shows it.
            initEStoreData(context, mProvince, mCity, false);
        }


    }


    public void destory(){
        if(subscription != null){
            // Only the request from the latest initEStoreData call is held here.
            subscription.unsubscribe();
        }
    }

    public EStore getSelectEStore() {
        return selectEStore;
    }

    public void setmEbikeStoreSelectListener(EbikeStoreSelectListener mEbikeStoreSelectListener) {
        this.mEbikeStoreSelectListener = mEbikeStoreSelectListener;
    }


    public interface EbikeStoreSelectListener{
        void selectEbikesStore(String ebikeStoreName);
        void promptNoStore();
    }
}
