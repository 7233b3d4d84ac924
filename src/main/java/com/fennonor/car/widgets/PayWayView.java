/*
 * A payment option row that inflates its own icon, title and checkbox layout and takes the icon
 * and title from XML attributes. The row's tag, "0" or "1", picks ALI_PAY or WX_PAY once inflation
 * finishes; any other tag leaves payWay null. A tap on the row, or any checked change of the
 * checkbox, calls the listener with this view, so the host decides what is selected.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.car.R;
import com.fennonor.car.model.PayWay;

public class PayWayView extends LinearLayout implements View.OnClickListener {

    public PayWay payWay;

    public PayWayOnClickListener payWayOnClickListener;

    public PayWayView(Context context) {
        super(context);
    }

    public PayWayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pay_way_view, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayWayView);
        // Attributes are read by index within the PayWayView styleable: 0 is the icon resource and
        // 1 is the title. The array is recycled once both are read.
        int resourceId = a.getResourceId(0, 0);
        String title = a.getString(1);
        a.recycle();
        ImageView payIcon = (ImageView)findViewById(R.id.payIcon);
        payIcon.setImageResource(resourceId);
        TextView payText = (TextView)findViewById(R.id.payText);
        payText.setText(title);
        CheckBox payCheckBox = (CheckBox)findViewById(R.id.payCheckBox);
        setOnClickListener(this);
        payCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(payWayOnClickListener != null){
                    payWayOnClickListener.onPayWayClick(PayWayView.this);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML tag is set by the View constructor, so it can be read here.
        String str = (String)this.getTag();
        if((str != null) && (str.equals("0"))){
            //支付宝支付
            payWay = PayWay.ALI_PAY;
        }else if((str != null) && (str.equals("1"))){
            //微信支付
            payWay = PayWay.WX_PAY;
        }
    }

    @Override
    public void onClick(View v) {
        if(payWayOnClickListener != null){
            payWayOnClickListener.onPayWayClick(this);
        }
    }

    public void setPayWayOnClickListener(PayWayOnClickListener payWayOnClickListener) {
        this.payWayOnClickListener = payWayOnClickListener;
    }



    public interface PayWayOnClickListener{
        void onPayWayClick(PayWayView payWayView);
    }
}
